/*
 * Builds the download screen: a carousel of four fixed banner images sits above a tabbed pager.
 * The pager's first page is the in-progress download list and its second is the finished list,
 * each taken from its own shared instance. While the fragment exists it also listens for the
 * TASK_COMMPLETE and UPDATE_MEMERY_SIZE broadcasts, registering in onViewCreated and unregistering
 * in onDestroy.
 */
package com.dorletec.watermarkdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class DownLoadFragment extends Fragment implements View.OnClickListener {


    /**
     * One shared instance for the process, created by getInstance on its first call.
     */
    private static DownLoadFragment fragment;

    private CustomViewPager downTask;

    private TabLayout tabLayout;

    private DownloadedTaskFragment doneList;

    private DownloadingFragment ingList;

    private boolean viewVisible = false;

    private BottomSheetDialog bottomSheetDialog;



    private final static int FILE_CODE = 1;


    private static int REQUEST_CODE_CHOOSE = 1001;

    private static int REQUEST_CODE_CHOOSE2 = 1002;


    Banner banner;

    List<DataBean> bannerpicList;

    ImageAdapter adapter;


    /**
     * Every call after the first returns the same object.
     */
    public static DownLoadFragment getInstance() {

        if(fragment==null){

            fragment = new DownLoadFragment();
        }
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_dowload_main,null);

       return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        banner = view.findViewById(R.id.banner);

        downTask = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        // The order of the adds below sets the carousel order, banner1 through banner4.
        bannerpicList = new ArrayList<>();
        DataBean dataBean1 = new DataBean();
        dataBean1.setSrcId(R.mipmap.banner1);

        DataBean dataBean2 = new DataBean();
        dataBean2.setSrcId(R.mipmap.banner2);

        DataBean dataBean3 = new DataBean();
        dataBean3.setSrcId(R.mipmap.banner3);

        DataBean dataBean4 = new DataBean();
        dataBean4.setSrcId(R.mipmap.banner4);

        bannerpicList.add(dataBean1);
        bannerpicList.add(dataBean2);
        bannerpicList.add(dataBean3);
        bannerpicList.add(dataBean4);

        adapter = new ImageAdapter(bannerpicList);

        //设置轮播
        banner.setAdapter(adapter)
                .addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator(getContext()));


        //初始化
        List<Fragment> list = new ArrayList<>();

        // Page order follows this list: index 0 is the in-progress list and index 1 the finished
        // list, which is why setCurrentItem(0) below opens on the in-progress page.
        ingList = DownloadingFragment.getInstance();

        doneList = DownloadedTaskFragment.getInstance();

        list.add(ingList);
        list.add(doneList);

        // The child manager ties both pages to this fragment's lifecycle rather than to the
        // activity's.
        FragmentManager childFragmentManager = getChildFragmentManager();

        TaskFragmentPagerAdapter taskFragmentPagerAdapter = new TaskFragmentPagerAdapter(childFragmentManager,list);

        downTask.setAdapter(taskFragmentPagerAdapter);

        downTask.setScanScroll(true);

        downTask.setCurrentItem(0);

        // Tabs are built from the pager's adapter, so this call must come after setAdapter; tab
        // selection and paging then stay in step.
        tabLayout.setupWithViewPager(downTask);

        initReceiver();


        //百叶窗口
        bottomSheetDialog = new BottomSheetDialog(getContext());



    }


    /**
     * Registers on the host context; the matching unregisterReceiver is in onDestroy, and both
     * must use the same receiver object.
     */
    private void initReceiver(){
        IntentFilter taskFilter = new IntentFilter();
        taskFilter.addAction("TASK_COMMPLETE");
        taskFilter.addAction("UPDATE_MEMERY_SIZE");
        getContext().registerReceiver(taskReceiver,taskFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewVisible becomes true in onResume and is set back only in onDestroy.
        viewVisible = true;
    }



    @Override
    public void onDestroy() {
        viewVisible = false;

        // Needs the fragment to still have a context; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(taskReceiver);
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();


    }



    /**
     * Receives both actions named in initReceiver; each action is compared with equals, so the
     * strings must match exactly.
     */
    BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("TASK_COMMPLETE")){
            }else if(intent.getAction().equals("UPDATE_MEMERY_SIZE")){
            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
