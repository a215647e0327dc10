/*
 * Lets the user search a remote video catalogue by keyword, pick a result from a horizontal
 * gallery, and list the play links returned for it; it also takes a page URL and collects video
 * links found in that page. Two lists are shared state: searchinfos feeds the gallery and infos
 * feeds the ListView. Each network call runs through Bolts Task.callInBackground, and its
 * continuation runs on Task.UI_THREAD_EXECUTOR, which is where the lists change and adapters are
 * notified. For a page URL, doSearch starts parseUrl and ParseWebUrlHelper together, and the
 * helper reports back through onFindUrl, onError and onFinish once onCreateView has registered
 * this fragment. A progress dialog is shown before each request and dismissed in the completion
 * paths.
 */
package com.dorletec.watermarkdownload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment implements ParseWebUrlHelper.OnParseWebUrlListener {
    /**
     * Holds the one instance that getInstance hands out.
     */
    private static VipFragment fragment = null;

    /**
     * Creates the fragment lazily on the first call, and each later call returns that same object;
     * there is no locking around the null check.
     */
    public static VipFragment getInstance() {
        if (fragment == null) {
            fragment = new VipFragment();
        }
        return fragment;
    }

    Button jiexi_btn;
    EditText jiexi_edit, et_search;
    TextView text1, text2, text3, txtsearch;
    private ListView listView;
    /**
     * Rows of the ListView: doJiexiVideo adds title/URL pairs, while parseUrl, onFindUrl, onError
     * and onFinish add entries that carry only a URL.
     */
    private List<DateInfo> infos = new ArrayList<>();
    /**
     * The gallery adapter keeps this same list object as its data, so clearing or adding here and
     * then notifying mAdapter is what updates the gallery.
     */
    private List<DateInfo> searchinfos = new ArrayList<>();
    MyAdapter2 adapter2;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    TextView txtclear, txtzidingyi;
    RelativeLayout rlsearch, rltips;
    String keyword = "";
    /**
     * Base URLs read from preferences: doSearchVideo appends the encoded keyword and paging to
     * eyunzhukw, and doJiexiVideo appends a result id to eyunzhuvid.
     */
    String eyunzhukw = "", eyunzhuvid = "";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View vl = layoutInflater.inflate(R.layout.list_layout2, null);
        // Registering here, before any button can call doSearch, makes sure the helper's callbacks
        // reach this fragment when a parse starts.
        ParseWebUrlHelper.getInstance().setOnParseListener(this);
        initView(vl);
        return vl;
    }

    private void initView(View view) {
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);

        et_search = view.findViewById(R.id.et_search);
        txtsearch = view.findViewById(R.id.txtsearch);
        jiexi_edit = view.findViewById(R.id.jiexi_edit);
        jiexi_btn = view.findViewById(R.id.jiexi_btn);
        listView = view.findViewById(R.id.list_self);
        txtclear = view.findViewById(R.id.txtclear);
        txtzidingyi = view.findViewById(R.id.txtzidingyi);

        rlsearch = view.findViewById(R.id.rlsearch);
        rltips = view.findViewById(R.id.rltips);

        // Falls back to "1" when nothing is stored, so by default the search row is shown and the
        // tips row is hidden.
        String isquanwang = SharePreferencesUtil.getStringSharePreferences(getContext(), "isquanwang", "1");
        eyunzhukw = SharePreferencesUtil.getStringSharePreferences(getContext(), "eyunzhukw",
                "https://api.eyunzhu.com/api/vatfs/resource_site_collect/search?kw=");
        eyunzhuvid = SharePreferencesUtil.getStringSharePreferences(getContext(), "eyunzhuvid",
                "https://api.eyunzhu.com/api/vatfs/resource_site_collect/getVDetail?vid=");
        // Only the exact value "1" shows the search row; any other stored value shows the tips row
        // instead.
        if (isquanwang.equals("1")) {
            rlsearch.setVisibility(View.VISIBLE);
            rltips.setVisibility(View.GONE);
        } else {
            rlsearch.setVisibility(View.GONE);
            rltips.setVisibility(View.VISIBLE);
        }

        mRecyclerView = view.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the searchinfos list itself rather than a copy, which the search
        // flow relies on.
        mAdapter = new GalleryAdapter(getContext(), searchinfos);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnGalleryAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The id is the "vid" field stored by doSearchVideo, and it is what doJiexiVideo
                // appends to the detail URL.
                String vid = searchinfos.get(position).getId();
                try {
                    UIModelManager.getInstance().showProgressDialog("搜索中..");
                    // Play links from a previously picked result are cleared first, so the new
                    // result's links do not mix with the old ones.
                    infos.clear();
                    adapter2.notifyDataSetChanged();
                    doJiexiVideo(vid);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("dd=" + e.toString());
                }
            }
        });

        // The gallery click handler above uses adapter2, which is only safe because clicks can
        // arrive only after this assignment has run.
        adapter2 = new MyAdapter2(infos);
        listView.setAdapter(adapter2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows without a URL react, with a toast; a click on a row that has a URL
                // does nothing here.
                if (TextUtils.isEmpty(infos.get(position).getUrl())) {
                    Toast.makeText(getContext(), "内容准备中", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empties the stored "website" preference as well as the visible link list.
                    SharePreferencesUtil.setStringSharePreferences(getContext(), "website", "");
                    infos.clear();
                    adapter2.notifyDataSetChanged();
                    Toast.makeText(getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reads the URL field and hands it to doSearch, which does its own empty and "http"
        // checks.
        jiexi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    infos.clear();
                    adapter2.notifyDataSetChanged();
                    doSearch(jiexi_edit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String ed = et_search.getText().toString();
                    // An empty keyword stops here with a toast, before the keyboard is hidden or
                    // any request is made.
                    if (TextUtils.isEmpty(ed)) {
                        Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Utils.hideKeyboard(getContext());
                    txtSearch(ed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each of these three labels runs txtSearch with its own fixed keyword.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch("周星驰");
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch("复仇者联盟");
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch("生活大爆炸");
            }
        });
    }

    /**
     * Checks the connection, rejects an empty keyword, URL-encodes the keyword as UTF-8, clears
     * the gallery, shows the progress dialog and starts doSearchVideo; the dialog is dismissed in
     * doSearchVideo's continuation.
     */
    private void txtSearch(String s) {
        try {
            if (Utils.isNetworkConnected(getContext())) {
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    String vurl = "";
                    try {
                        // URLEncoder turns a space into '+' and non-ASCII characters into
                        // percent-escaped UTF-8 bytes, so "a b" becomes "a+b"; if the encoding is
                        // rejected, a fixed keyword is sent instead.
                        vurl = URLEncoder.encode(s, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        vurl = "BBC";
                    }
                    searchinfos.clear();
                    mAdapter.notifyDataSetChanged();
                    UIModelManager.getInstance().showProgressDialog("搜索中..");
                    doSearchVideo(vurl);
                }
            } else {
                Toast.makeText(getContext(), "请检查网络是否已连接", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception from the network check or the setup steps ends in a short toast
            // instead of reaching the caller.
            Toast.makeText(getContext(), "wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void doSearchVideo(String keyword) {
        // For the keyword "abc" this asks for eyunzhukw + "abc&per_page=50&page=1", which is the
        // first page with fifty items per page.
        final String last = eyunzhukw + keyword + "&per_page=50&page=1";
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result;
                System.out.println("api=" + last);
                // Runs off the UI thread; an empty body becomes null so that the continuation
                // needs a single emptiness check.
                String doback = HttpUtils.get(last);
                if (!TextUtils.isEmpty(doback)) {
                    result = doback;
                } else {
                    result = null;
                }
                return result;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // The continuation treats a null task, a null result and an empty result the same
                // way: dismiss the dialog and show a toast.
                String result = null == task ? null : task.getResult();
                if (TextUtils.isEmpty(result)) {
                    UIModelManager.getInstance().dismissProgressDialog();
                    Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                } else {
                    UIModelManager.getInstance().dismissProgressDialog();
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        JSONObject mJsonObject2 = mJsonObject.getJSONObject("data");
                        // A response without a "data" object, or without a "data" array inside it,
                        // throws JSONException, which falls into the "nothing found" toast.
                        JSONArray mArray = mJsonObject2.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject object = mArray.optJSONObject(i);
                            DateInfo searchInfo = new DateInfo();
                            // Title is the name and label on two lines; optString yields an empty
                            // string for a missing key, so a missing label leaves just the name
                            // and a newline.
                            searchInfo.setTitle(object.optString("name") + "\n" + object.optString("label"));
                            // The "vid" value becomes the id that a gallery click later sends to
                            // doJiexiVideo.
                            searchInfo.setId(object.optString("vid"));
                            searchInfo.setPic(object.optString("pic"));
                            searchinfos.add(searchInfo);
                        }
                        System.out.println("searchinfos.size()=" + searchinfos.size());
                        // The gallery is refreshed whatever the count, so an empty result
                        // clears the previous items that txtSearch removed from searchinfos.
                        mAdapter.notifyDataSetChanged();
                        // A valid response with an empty array still gets the "nothing found"
                        // toast.
                        if (searchinfos.size() == 0) {
                            Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void doJiexiVideo(String vid) {
        // The id is appended as-is, with no encoding, to the detail base URL.
        final String last = eyunzhuvid + vid;
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result;
                System.out.println("api=" + last);
                String doback = HttpUtils.get(last);
                System.out.println("json=" + doback);
                if (!TextUtils.isEmpty(doback)) {
                    result = doback;
                } else {
                    result = null;
                }
                return result;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // A null task, a null result or an empty result gives a toast and dismisses the
                // dialog without touching infos.
                String result = null == task ? null : task.getResult();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                    UIModelManager.getInstance().dismissProgressDialog();
                } else {
                    UIModelManager.getInstance().dismissProgressDialog();
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        JSONObject mJsonObject2 = mJsonObject.getJSONObject("data");
                        // A missing "data" or "playUrl" object throws JSONException, which falls
                        // into the "nothing found" toast.
                        JSONObject mJsonObject3 = mJsonObject2.getJSONObject("playUrl");
                        // Each key of the "playUrl" object becomes one row, with the key as title
                        // and its value as URL; for {"a":"u1","b":"u2"} two rows are added, in the
                        // order keys() returns them.
                        Iterator<String> sIterator = mJsonObject3.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            // getString converts a non-string value, such as a number, to its
                            // string form instead of throwing.
                            String value = mJsonObject3.getString(key);
                            DateInfo dateInfo = new DateInfo();
                            dateInfo.setTitle(key);
                            dateInfo.setUrl(value);
                            infos.add(dateInfo);
                        }

                        System.out.println("infos.size()=" + infos.size());
                        // The list is only refreshed when rows were added, because the gallery
                        // click already cleared and refreshed infos before the request.
                        if (infos.size() > 0) {
                            adapter2.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("ee=" + e.toString());
                        Toast.makeText(getContext(), "没有找到相关资源", Toast.LENGTH_LONG).show();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Needs non-empty input that starts with "http" in any letter case; it clears infos, starts
     * both link finders and shows the dialog, leaving the dialog's dismissal to onError or
     * onFinish.
     */
    private void doSearch(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (string.toLowerCase().startsWith("http")) {
                infos.clear();
                try {
                    // parse the page directly and through the web helper at the same time
                    parseUrl(string);
                    // init must run with the activity and URL before startParse, since startParse
                    // takes no arguments of its own.
                    ParseWebUrlHelper.getInstance().init(getActivity(), string);
                    ParseWebUrlHelper.getInstance().startParse();
                    UIModelManager.getInstance().showProgressDialog("解析中..");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting either finder throws, the dialog is dismissed here, because the
                    // helper callbacks may never arrive.
                    UIModelManager.getInstance().dismissProgressDialog();
                }
            } else {
                Toast.makeText(getContext(), "请输入正确的视频网址", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "请输入视频网址", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the shared search results to items that each show a picture and a title, and forwards
     * taps on either view to the listener set by the fragment.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<DateInfo> mDatas;
        private OnGalleryAdapterItemClickListener mOnItemClickListener;

        /**
         * Both fields are filled in onCreateViewHolder right after construction, not in this
         * constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImg;
            TextView mTxt;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public GalleryAdapter(Context context, List<DateInfo> datats) {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
        }

        @Override
        public int getItemCount() {
            // Reads the live shared list, so every change to searchinfos must be followed by
            // notifyDataSetChanged before the RecyclerView lays out again.
            return mDatas.size();
        }

        public void setOnItemClickListener(
                OnGalleryAdapterItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false lets the item use the parent's layout
            // params without being added to it twice.
            View view = mInflater.inflate(
                    R.layout.activity_recycler_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.mTxt = view
                    .findViewById(R.id.id_index_gallery_item_text);
            viewHolder.mImg = view
                    .findViewById(R.id.id_index_gallery_item_image);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Items without a picture show the placeholder, so a recycled cell drops the previous
            // item's image.
            if (!TextUtils.isEmpty(mDatas.get(position).getPic())) {
                Glide.with(getContext()).load(mDatas.get(position).getPic())
                    .placeholder(R.mipmap.ic_launcher).into(viewHolder.mImg);
            } else {
                Glide.with(getContext()).clear(viewHolder.mImg);
                viewHolder.mImg.setImageResource(R.mipmap.ic_launcher);
            }
            viewHolder.mTxt.setText(mDatas.get(position).getTitle());

            // The listeners capture the position from this bind; notifyDataSetChanged rebinds each
            // visible item, which replaces them with up-to-date positions.
            if (mOnItemClickListener != null) {
                viewHolder.mTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(viewHolder.mTxt, position);
                    }
                });
            }
            if (mOnItemClickListener != null) {
                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(viewHolder.mImg, position);
                    }
                });
            }
        }

    }

    /**
     * Reports which view of a gallery item was tapped along with that item's adapter position.
     */
    private interface OnGalleryAdapterItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Runs HtmlParser on a background thread and, back on the UI thread, appends any non-empty
     * result as a URL-only row; it never touches the progress dialog.
     */
    private void parseUrl(final String url) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result;
                String doback = HtmlParser.getInstance().parseVideoUrl(url);
                if (!TextUtils.isEmpty(doback)) {
                    result = doback;
                } else {
                    result = null;
                }
                return result;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                String result;
                if (null == task) {
                    result = null;
                } else {
                    result = task.getResult();
                    // An empty or null result adds nothing, so this path fails silently and leaves
                    // the outcome to the helper callbacks.
                    if (!TextUtils.isEmpty(result)) {
                        DateInfo dateInfo = new DateInfo();
                        dateInfo.setUrl(result);
                        infos.add(dateInfo);
                        adapter2.notifyDataSetChanged();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onFindUrl(String url) {
        DateInfo dateInfo = new DateInfo();
        dateInfo.setUrl(url);
        infos.add(dateInfo);
        adapter2.notifyDataSetChanged();
    }

    @Override
    public void onError(String reqUrl) {
        UIModelManager.getInstance().dismissProgressDialog();
        DateInfo dateInfo = new DateInfo();
        dateInfo.setUrl(reqUrl);
        infos.add(dateInfo);
        adapter2.notifyDataSetChanged();
    }

    @Override
    public void onFinish(String videoSource) {
        UIModelManager.getInstance().dismissProgressDialog();
        ParseWebUrlHelper.getInstance().stopParse();
        if (infos != null && infos.size() > 0) {
            adapter2.notifyDataSetChanged();
        } else {
            // show a placeholder entry when nothing was found
            DateInfo dateInfo = new DateInfo();
            // Putting the message in the URL field means the row counts as non-empty, so tapping
            // it does not show the "content preparing" toast.
            dateInfo.setUrl("没有发现m3u8链接");
            infos.add(dateInfo);
            adapter2.notifyDataSetChanged();
        }
    }

}
