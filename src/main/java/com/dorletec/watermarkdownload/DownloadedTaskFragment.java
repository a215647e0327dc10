/*
 * Shows finished downloads from the done-task table, highest id first, in a RecyclerView, and
 * reloads that list when a TASK_COMMPLETE broadcast arrives. A tap plays the local file after
 * checking that it still exists. A long press opens a dialog that can cancel, play full-screen,
 * clear the downloaded folder, or delete the database record together with the file and folder.
 * The delete paths broadcast UPDATE_MEMERY_SIZE afterwards. The receiver is registered when the
 * view is built and removed in onDestroy.
 */
package com.dorletec.watermarkdownload;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jaygoo.library.m3u8downloader.utils.MUtils;

public class DownloadedTaskFragment extends Fragment implements DownedTaskAdapter.OnPressListener {


    private RecyclerView downed;

    private DownedTaskAdapter adapter;

    /**
     * One shared instance, created by getInstance on its first call and returned on every later
     * call.
     */
    private static DownloadedTaskFragment fragment;



    /**
     * The list handed to the adapter at construction; the broadcast receiver clears and refills it
     * in place before notifying the adapter.
     */
    private List<DoneTaskInfo> taskInfos = new ArrayList<>();



    public static DownloadedTaskFragment getInstance(){


        if(fragment==null){

            fragment = new DownloadedTaskFragment();
        }
        return fragment;
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.task_list_ed,null);
       return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downed = view.findViewById(R.id.rv_downed_task);
        downed.setLayoutManager(new LinearLayoutManager(getContext()));

        // This fragment acts as both the long-press and the tap listener, through longPressed and
        // clicked.
        adapter = new DownedTaskAdapter(taskInfos);
        adapter.setOnLongPressListener(this);

        downed.setAdapter(adapter);

        //初始化数据
        List<DoneTaskInfo> list = AppDatabaseManager.getInstance(getActivity()).doneTaskDao().getAll();
        // The query runs on the calling thread; an empty result leaves the adapter with the empty
        // taskInfos list.
        if(list.size()>0){
            adapter.setTaskData(list);
        }

        //添加广播监听

        initReceiver();


    }


    /**
     * Only TASK_COMMPLETE is listened for here; UPDATE_MEMERY_SIZE is sent by this class but not
     * received by it.
     */
    private void initReceiver(){
        IntentFilter taskFilter = new IntentFilter();
        taskFilter.addAction("TASK_COMMPLETE");
        getContext().registerReceiver(taskReceiver,taskFilter);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(taskReceiver);
    }

    BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("TASK_COMMPLETE")){
                //刷新列表
                List<DoneTaskInfo> list = AppDatabaseManager.getInstance(getContext()).doneTaskDao().getAll();
                // An empty query result leaves taskInfos as it was, yet notifyDataSetChanged still
                // runs.
                if(list!=null&&list.size()>0){
                    taskInfos.clear();
                    taskInfos.addAll(list);
                }

                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Does nothing before onViewCreated, because adapter is still null until then.
     */
    public void FlushData(List<DoneTaskInfo> list){
        if(adapter!=null){
            adapter.setTaskData(list);
        }
    }

    @Override
    public void longPressed(DoneTaskInfo taskInfo) {
        Dialog dialog = DeleteDialog.getInstance(getContext(),R.layout.delete_alert_layout);
        dialog.show();
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.playbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getLocalPath must not be null here, because new File(null) throws
                // NullPointerException.
                String playeUrl = taskInfo.getLocalPath();

                if (!new File(playeUrl).exists()) {
                    Toast.makeText(getContext(),"本地文件不存在，可能已被删除",Toast.LENGTH_SHORT).show();
                    return;
                }

                // FullScreenActivity receives the local path under the key M3U8_URL.
                Intent intent = new Intent(getContext(), FullScreenActivity.class);
                intent.putExtra("M3U8_URL",playeUrl);
                startActivity(intent);

            }
        });

        dialog.findViewById(R.id.deleteTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    System.out.println("getSaveFileDir=="+MUtils.getSaveFileDir(taskInfo.getTaskUrl()));

                    // Only the folder derived from the task URL is cleared; the database record
                    // and the list entry stay.
                    boolean result = MUtils.clearDir(new File(MUtils.getSaveFileDir(taskInfo.getTaskUrl())));
                    if (result){

                        Toast.makeText(getContext(),"已删除",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(),"删除失败",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    /*
                     *报错
                     */
                    System.out.println("444==="+e.toString());
                    e.printStackTrace();
                    Toast.makeText(getContext(),"删除失败",Toast.LENGTH_SHORT).show();
                }


                // Sent whether the clearing succeeded, failed or threw, so listeners recompute
                // storage use after every attempt.
                BroadCastUtils.sendIntentBroadCask(getContext(),new Intent(),"UPDATE_MEMERY_SIZE");
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.deleteTaskAndFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除任务记录
                AppDatabaseManager.getInstance(getContext()).doneTaskDao().delete(taskInfo);




                // The list update, file deletion, broadcast and dismiss below all run only when
                // adapter is set.
                if(adapter!=null){

                    adapter.deleteItem(taskInfo.getId());

                    try {
                        //删除文件
                        System.out.println("taskInfo.getFilePath()==="+taskInfo.getFilePath());
                        File file = new File(taskInfo.getFilePath());
                        boolean result = true;
                        if(file.exists()){
                            // The single file is deleted first, then the folder derived from the
                            // task URL; either failing shows 删除失败.
                            result = file.delete();
                        }

                        // clearDir sits on the left of && so it still runs when the file delete
                        // has already failed; e.g. file.delete false and clearDir true gives true
                        // && false, which is false.
                        result = MUtils.clearDir(new File(MUtils.getSaveFileDir(taskInfo.getTaskUrl()))) && result;

                        Toast.makeText(getContext(),result ? "删除成功" : "删除失败",Toast.LENGTH_SHORT).show();

                    }catch (Exception e) {
                        /*
                         *报错
                         */
                        e.printStackTrace();
                        Toast.makeText(getContext(),"删除失败",Toast.LENGTH_SHORT).show();
                    }


                    BroadCastUtils.sendIntentBroadCask(getContext(),new Intent(),"UPDATE_MEMERY_SIZE");
                    dialog.dismiss();

                }
            }
        });


    }

    @Override
    public void clicked(DoneTaskInfo taskInfo) {

        String playeUrl = taskInfo.getLocalPath();

        // As with the dialog's play button, a missing file stops here with a toast instead of
        // opening the player.
        if (!new File(playeUrl).exists()) {
            Toast.makeText(getContext(),"本地文件不存在，可能已被删除",Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getContext(),"视频已存在,即将播放",Toast.LENGTH_LONG).show();




        // VideoPlayActivity receives the path under video_url, a different key from the M3U8_URL
        // used by the dialog's play button.
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        intent.putExtra("video_url",playeUrl);
        startActivity(intent);

    }
}
