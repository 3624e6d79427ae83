/*
 * Shows every hot category in a grid, loaded once when the page is created and again on each
 * refresh tap. Loading runs in an AsyncTask. Its background step fills the shared categories field
 * from GroupService, or stores the exception message in the inherited errorMessage. Its UI step
 * hides the in-page loading layout and then either fills the grid or reports the error. The
 * full-page error panel with its refresh button appears only while no categories are held; once a
 * list exists, later failures only raise a toast. Tapping a grid cell opens SearchGroupActivity
 * for that category.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.adapter.ImageTextAdapter;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 全部热门分类
 */
public class AllHotCategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * 分类数据服务
     */
    private GroupService categoryService;
    
    /**
     * 分类列表
     */
    private GridView categoryGrid;
    
    /**
     * grid适配器
     */
    private ImageTextAdapter categoryAdapter;
    
    /**
     * 全部分类
     */
    private List<LabelSetVO> categories=null;
	
    /**
     * 正在加载框
     */
    private View loadingLayout;
    
    /**
     * 正在加载动画
     */
    private AnimationDrawable loadingAnimation;
    
    /**
     * 加载错误
     */
    private View errorLayout;
    
    /**
     * 加载错误描述
     */
    private TextView descriptionView;
    
    /**
     * 刷新按钮
     */
    private Button refreshButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_all_hot_category);
        
        // The service is built with this activity as its context and must exist before
        // loadCategories, whose background step calls it.
        categoryService = new GroupService(this);
        
        // initViews must run after setContentView and before showLoadingView, whose null checks would
        // otherwise turn the loading display into a no-op.
        initViews();
        
        //显示正在加载框
        showLoadingView();
        
        //自动加载全部分类
        loadCategories();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes categories directly because showCategories gave the adapter this
        // same list. A null entry is ignored instead of opening a page.
        LabelSetVO category = categories.get(position);
        
        if(category!=null)
        {
            //打开热门分类页面
            openSearchGroup(category);
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatService.onResume in onResume, so the statistics library sees each period
        // the page is visible.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
    /**
     * 打开热门分类下的所有组
     */
    private void openSearchGroup(LabelSetVO category)
    {
        Intent intent = new Intent(this,SearchGroupActivity.class);
        
        // The extras are keyed by these literal strings, and the values are passed as they stand,
        // so the receiving activity must read the same keys.
        intent.putExtra("type", 2);
        intent.putExtra("categoriesId", category.getId());
        intent.putExtra("name", category.getName());
        
        startActivity(intent);
    }
    
    /**
     * 加载错误
     */
    private void showError(String msg)
    {
        // hideLoading also hides errorLayout, so the panel starts hidden before this method
        // decides whether to show it again.
        hideLoading();
        
        // A null or empty message, such as an exception without a message, falls back to the
        // network connection error string.
        if (CommonUtils.isNullOrEmpty(msg)) {
            msg = getString(R.string.netconnecterror);
        }
        
        // With no categories loaded yet, the error panel takes over the page. With an earlier list
        // still in the grid, that list stays visible and only a toast reports the failure.
        if(CommonUtils.isListEmpty(categories))
        {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionView.setText(msg);
        }
        else
        {
            // 提示错误信息
            showShortToast(msg);
            
        }
    }
    
    /**
     * 加载组目录
     */
    private void loadCategories()
    {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result=false;
                
                try {
                    // categories is replaced only when getCategories returns. If it throws, the
                    // previous list is kept, and that list decides which error display showError
                    // picks.
                    categories=categoryService.getCategories();
                    
                    result=true;
                    
                } catch (Exception e) {
                    // errorMessage is the field inherited from BaseActivity. It keeps the text of
                    // the last failure, which may be null.
                    errorMessage = e.getMessage();
                }
                
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Calling hideLoading here and again inside showError has no extra effect, since
                // it only sets visibility to GONE and stops the animation.
                hideLoading();
                
                if (result) {
                    //显示内容界面
                    showCategories();
                }else{
                    //显示错误
                    showError(errorMessage);
                }
            }
        }.execute();
    }
    
    /**
     * 显示内容界面
     */
    private void showCategories()
    {
        // A null or empty result leaves the grid as it was and shows no error, so a successful
        // empty load leaves the page blank.
        if(!CommonUtils.isListEmpty(categories))
        {
            categoryGrid.setVisibility(View.VISIBLE);
            // The first successful load builds the adapter and attaches it. Later reloads hand the
            // new list to the same adapter and notify it so the grid redraws.
            if(categoryAdapter==null){
                categoryAdapter = new ImageTextAdapter(this);
                categoryAdapter.setItems(categories);
                
                categoryGrid.setAdapter(categoryAdapter);
            }
            else{
                categoryAdapter.setItems(categories);
                categoryAdapter.notifyDataSetChanged();
            }
            
        }
    }
    
    /**
     * 初始化页面
     */
    private void initViews()
    {
        //返回
        ImageView back = (ImageView)findViewById(R.id.iv_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText("热门分类");
        
        loadingLayout = findViewById(R.id.layout_loading);
        
        //加载动画
        ImageView iv_loading_in = (ImageView)findViewById(R.id.iv_loading_in);
        // The animation is the ImageView's background drawable, so the layout must give it an
        // animation-list background for this cast to succeed.
        loadingAnimation = (AnimationDrawable)iv_loading_in.getBackground();
        
        errorLayout = findViewById(R.id.layout_error);
        descriptionView = (TextView)findViewById(R.id.tv_description);
        refreshButton = (Button)findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        
        categoryGrid = (GridView)findViewById(R.id.gv_hot_category);
        categoryGrid.setOnItemClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        // The back icon and the refresh button share this listener and are told apart by view id.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
            
        case R.id.btn_refresh:
            //重新加载
            showLoadingView();
            loadCategories();
            break;
            
        default:
            break;
        }
        
    }
    
    /**
     * 显示正在加载框
     */
    private void showLoadingView() {
        // All three views must already be set; before initViews runs, this method does nothing.
        if (loadingLayout != null&&errorLayout!=null
                &&loadingAnimation!=null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            
            errorLayout.setVisibility(View.GONE);
        }

    }
    /**
     * 隐藏正在加载框
     */
    private void hideLoading() {
        if (loadingLayout != null&&errorLayout!=null
                &&loadingAnimation!=null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            
            errorLayout.setVisibility(View.GONE);
        }

    }
    

}
