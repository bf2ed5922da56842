/*
 * Shows a paged list of categories for response id 68. A pull-refresh or a load-more posts a
 * request on the shared Handler for the next 15 entries, starting at the number already shown.
 * onUpdate appends the returned categories to the list that ClassifyPageAdapter reads, stores the
 * server total, and allows further pulls only while fewer than the total are shown. mIsLoadMore
 * blocks a second request until onUpdate clears it.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.CategoryModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.CategoryListModel;
import com.weldarix.tymarket.ui.wiget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyPage extends Page implements RefreshListView.OnRefreshListener{
    /**
     * init points mRefreshListView and mListView at the same view.
     */
    private ClassifyPageAdapter mClassifyPageAdapter;
    private RefreshListView mRefreshListView;
    private RefreshListView mListView;
    private TextView mLoading;
    /**
     * The adapter holds this list by reference, so any change here has to be followed by
     * notifyDataSetChanged.
     */
    private List<CategoryModel> mCategoryModels = new ArrayList<CategoryModel>();
    /**
     * Passed as the third argument of every ProtocolManager.request made by this page.
     */
    private int mPindex = 0;
    private static final String TAG = "ClassifyPage";
    private ProtocolManager mProtocolManager;
    private static final int PRODUCTREQUESTNUM = 15; //每次请求的商品个数
    /**
     * This counter is also the start offset of the next request, and onUpdate increases it by one
     * for each category it appends.
     */
    private int mProductDisplayWithNum = 0;//已经显示的商品个数
    private int              mTotal                 = 0;         //服务器所有商品个数

    /**
     * True from the start of a request until the next onUpdate, for any id.
     */
    private boolean mIsLoadMore = false;
    private Handler mHandler;
    private TextView        emptyTextView;
    public ClassifyPage(Context context, Handler handler,int pIndex) {
        super(context, R.layout.page_classify, new int[]{
                68
        });//添加页面要响应的请求
        mPindex = pIndex;
        mProtocolManager = ProtocolManager.getInstance();
        mHandler = handler;
        init();//初始化页面上所有控件
    }

    public void init(){
        mLoading = (TextView)mView.findViewById(R.id.loading);
        mRefreshListView = mListView = (RefreshListView)mView.findViewById(R.id.listView1);
        mListView.setOnRefreshListener(this);
        // Load-more begins disabled, and onUpdate turns it on once the first response shows that
        // more entries remain.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        
        mClassifyPageAdapter = new ClassifyPageAdapter(mContext,this,mCategoryModels);
        mListView.setAdapter(mClassifyPageAdapter);
        emptyTextView = (TextView)mView.findViewById(R.id.empty);
    }

    public void onUpdate(int id , Object msg){
        super.onUpdate(id, msg);
        // The flag is cleared before the id is checked, so a message with any id allows the next
        // request.
        mIsLoadMore = false;
        Log.d("gyp2", "-------------->   update ");
        switch (id) {
            case 68:
                if(msg != null){
                    mTotal = ((CategoryListModel)msg).getTotal();
                    if(mTotal == 0){
                        emptyTextView.setText("没有商品");
                        emptyTextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    CategoryModel[] mCategoryModel = ((CategoryListModel)msg).getCategoryModels();
                    if(mCategoryModel != null)
                        for (CategoryModel categoryModel : mCategoryModel) {
                            Log.d("gyp2", "-------------------------" + categoryModel.getName()+ "  id : " + categoryModel.getId());
                            // New entries are always appended, never substituted; a refresh goes
                            // through the same loadMoreData path and continues from the current
                            // count rather than reloading from zero.
                            mCategoryModels.add(categoryModel);
                            mProductDisplayWithNum += 1;
                        }
                }
                break;
        }
        Log.d("gyp2", "-------------->");
        for (CategoryModel categoryModel1 : mCategoryModels) {
            Log.d("gyp2",mCategoryModels.size()+"---->" + categoryModel1.getName()+ "  id : " + categoryModel1.getId());
        }
        Log.d("gyp2", "-------------->");
        if(mListView.getVisibility() == View.GONE){
            mLoading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mClassifyPageAdapter.notifyDataSetChanged();
        
        mListView.stopLoadMore();
        mListView.stopRefresh();
        // With a total of 40, replies of 15, 15 and 10 bring the count to 40, and both pulls are
        // turned off. A total of 0 with nothing shown also satisfies 0 >= 0 and turns them off.
        if (mProductDisplayWithNum >= mTotal) {
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(true);
        } 
        
    }

    /**
     * 请求父分类的数据
     * @param start
     * @param end
     */
    private void requestParentData(int start, int end) {
        // RequestCategoryList is an inner class, so it is created from the ProtocolRequestModel
        // singleton.
        ProtocolRequestModel.RequestCategoryList requestCategoryList = ProtocolRequestModel.getInstance().new RequestCategoryList();
        requestCategoryList.setStart(start);
        requestCategoryList.setEnd(end);
        mProtocolManager.request(requestCategoryList, 0,mPindex);
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both call loadMoreData; while a request is in flight, the gesture
        // only stops its own indicator.
        if (!mIsLoadMore) {
            mIsLoadMore = true;
            loadMoreData();
        } else {
            if (mRefreshListView != null) {
                mRefreshListView.stopRefresh();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadMore) {
            mIsLoadMore = true;
            loadMoreData();
        } else if (mRefreshListView != null) {
            mRefreshListView.stopLoadMore();
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // The request runs on the Handler passed to the constructor, not inside the list callback.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "befor update ProductDisplayWithNum :"+ mProductDisplayWithNum+" total:"+mTotal);
                // Requests the range that starts at the shown count and ends 15 past it; for
                // example, after 30 are shown it asks for start 30 and end 45.
                requestParentData(mProductDisplayWithNum, mProductDisplayWithNum + PRODUCTREQUESTNUM);
                // Clamps the count to the server total when it exceeds a known nonzero total.
                if (mProductDisplayWithNum > mTotal && mTotal != 0) {   //以服务器所有商品个数为基准
                    mProductDisplayWithNum = mTotal;
                } 
                Log.d(TAG, "after update ProductDisplayWithNum :"+ mProductDisplayWithNum);
            }
        });
    }
    
}
