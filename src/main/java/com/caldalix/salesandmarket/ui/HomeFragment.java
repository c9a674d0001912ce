package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.BookAdapter;
import com.caldalix.salesandmarket.data.adapter.CourseAdapter;
import com.caldalix.salesandmarket.data.adapter.FastCourseAdapter;
import com.caldalix.salesandmarket.data.adapter.NewsAdapter2;
import com.caldalix.salesandmarket.data.adapter.PlateAdapter;
import com.caldalix.salesandmarket.data.adapter.WhiteHorseAdapter;
import com.caldalix.salesandmarket.data.adapter.WriterAdapter;
import com.caldalix.salesandmarket.data.bean.Banner;
import com.caldalix.salesandmarket.data.bean.Book;
import com.caldalix.salesandmarket.data.bean.Course;
import com.caldalix.salesandmarket.data.bean.ListeningPeriodical;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.bean.News;
import com.caldalix.salesandmarket.data.bean.Plate;
import com.caldalix.salesandmarket.data.bean.WhiteHorse;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.data.holder.BannerImageHolder;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.model.HomeCourseModel;
import com.caldalix.salesandmarket.data.net.model.NewsListModel;
import com.caldalix.salesandmarket.data.net.model.WriterModel;
import com.caldalix.salesandmarket.data.net.response.BannerResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.data.net.response.HomeCourseResult;
import com.caldalix.salesandmarket.data.net.response.LatestNewsCountResult;
import com.caldalix.salesandmarket.data.net.response.NewsListResult;
import com.caldalix.salesandmarket.data.net.response.WriterResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final long TURNING_TIME=5000;

    private boolean mIsShownAlready;
    private int mUserId;
    private List<Banner>mBannerList=new ArrayList<>();
    private List<Plate>mPlateList=new ArrayList<>();
    private List<Magazine> mMagazineList= new ArrayList<>();
    private List<Banner> mBannerMagazineList=new ArrayList<>();
    private List<Course> mCourseList=new ArrayList<>();
    private List<WhiteHorse> mWhiteHorseList=new ArrayList<>();
    private List<ListeningPeriodical> mListeningPeriodicalList=new ArrayList<>();
    private List<Banner> mBannerListeningPeriodicalList=new ArrayList<>();
    private List<WhiteHorse> mFastCourseList=new ArrayList<>();
    private List<Book> mBookList=new ArrayList<>();
    private List<Writer> mWriterList=new ArrayList<>();
    private List<News> mNewsList=new ArrayList<>();

    private SwipeRefreshLayout mSrl;
    private TextView mInputKeyword;
    private ConvenientBanner mBanner;
    private RecyclerView mRecyclerPlate;
    private TextView mTxtMagazineMore;
    private RecyclerView mRecyclerCourse;
    private RecyclerView mRecyclerWhiteHorse;
    private RecyclerView mRecyclerFastCourse;
    private RecyclerView mRecyclerBook;
    private RecyclerView mRecyclerWriter;
    private RecyclerView mRecyclerNews;
    private IconTextView mImgMsg;
    private IconTextView mImgClock;
    private IconTextView mImgDownload;
    private TextView mTxtBookMore;
    private TextView mTxtHorseMore;
    private TextView mTxtListeningPeriodicalMore;
    private TextView mTxtFastCourseMore;
    private TextView mTxtCourseMore;
    private TextView mTxtWriterMore;
    private TextView mTxtNewsMore;
    private ImageView mCbMagazine;
    private ImageView mCbListeningPeriodical;
    private TextView mViewNewMsg;

    private PlateAdapter mPlateAdapter;
    private CourseAdapter mCourseAdapter;
    private WhiteHorseAdapter mWhiteHorseAdapter;
    private FastCourseAdapter mFastCourseAdapter;
    private BookAdapter mBookAdapter;
    private WriterAdapter mWriterAdapter;
    private NewsAdapter2 mNewsAdapter;
    private MyReceiver mReceiver = new MyReceiver();

    @Override
    protected boolean prepareGetData() {
        return prepareGetData(true);
    }

    @Override
    protected void initView() {
        findViews();

        DisplayMetrics dm=getResources().getDisplayMetrics();
        int width=dm.widthPixels;

        int height=width*284/640;

        //banner
        ConstraintLayout.LayoutParams layoutParams=(ConstraintLayout.LayoutParams)mBanner.getLayoutParams();
        layoutParams.height=height;
        mBanner.setLayoutParams(layoutParams);

        //杂志
        ConstraintLayout.LayoutParams layoutParamsCbMagazine=(ConstraintLayout.LayoutParams)mCbMagazine.getLayoutParams();
        layoutParamsCbMagazine.height=height;
        mCbMagazine.setLayoutParams(layoutParamsCbMagazine);

        //听期刊
        ConstraintLayout.LayoutParams layoutParamsCbListeningPeriodical=(ConstraintLayout.LayoutParams)mCbListeningPeriodical.getLayoutParams();
        layoutParamsCbListeningPeriodical.height=height;
        mCbListeningPeriodical.setLayoutParams(layoutParamsCbListeningPeriodical);

        Utility.setRefreshColor(mSrl);



        setLayoutManagers();
        setAdapters();

        setListeners();

        mRecyclerPlate.setNestedScrollingEnabled(false);
        mRecyclerCourse.setNestedScrollingEnabled(false);
        mRecyclerWhiteHorse.setNestedScrollingEnabled(false);
        mRecyclerFastCourse.setNestedScrollingEnabled(false);
        mRecyclerBook.setNestedScrollingEnabled(false);
        mRecyclerWriter.setNestedScrollingEnabled(false);
        mRecyclerNews.setNestedScrollingEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.READ_MSG");
        filter.addAction("com.caldalix.salesandmarket.ON_JPUSH_RECEIVED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void getDataFromServer() {
        if (!mIsShownAlready) {
            mUserId=PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id",0);

            mSrl.setRefreshing(true);
            refresh();
        }
        mIsShownAlready=true;

        //是否有未读消息
        getLatestNewsCount();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.img_msg: //消息
                intent=new Intent(mContext,MessageCenter2Activity.class);
                startActivity(intent);
                break;
            case R.id.img_clock: //时钟
                intent=new Intent(mContext,PlayHistoryListActivity.class);
                startActivity(intent);
                break;
            case R.id.img_download://下载列表
                intent=new Intent(mContext,DownloadListActivity.class);
                startActivity(intent);
                break;
            case R.id.input_keyword: //搜索
                intent=new Intent(mContext,SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_magazine_more://更多杂志
                intent=new Intent(mContext,ChoiceMagazineActivity.class);
                startActivity(intent);
                break;
            case R.id.cb_magazine:
                intent=new Intent(mContext,PeriodicalActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_book_more:// 书籍参考更多
                intent=new Intent(mContext,SalesBooksActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_horse_more://营销特训班
                intent=new Intent(mContext,CourseActivity.class);
                intent.putExtra("switch_tab",true);
                intent.putExtra("tab_index",1);
                startActivity(intent);
                break;
            case R.id.txt_listening_periodical_more://听期刊
            case R.id.cb_listening_periodical:
                intent=new Intent(mContext,ListeningPeriodicalListActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_fast_course_more: //速成系统课
                intent=new Intent(mContext,CourseActivity.class);
                intent.putExtra("switch_tab",true);
                intent.putExtra("tab_index",2);
                startActivity(intent);
                break;
            case R.id.txt_course_more://推荐课程
                intent=new Intent(mContext,RecommendedCourseListActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_writer_more://专家团队
                intent=new Intent(mContext, WritersActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_news_more://更多最新资讯
                intent=new Intent(mContext,NewsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBanner!=null){
            if (mBanner.isTurning()){
                mBanner.stopTurning();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBanner!=null){
            if (!mBanner.isTurning()){
                mBanner.startTurning(TURNING_TIME);
            }
        }
    }

    private void findViews() {
        mViewNewMsg=mView.findViewById(R.id.view_new_msg);
        mSrl=mView.findViewById(R.id.srl);
        mImgMsg=mView.findViewById(R.id.img_msg);
        mImgClock=mView.findViewById(R.id.img_clock);
        mImgDownload=mView.findViewById(R.id.img_download);
        mInputKeyword =mView.findViewById(R.id.input_keyword);
        mBanner=mView.findViewById(R.id.banner);
        mRecyclerPlate=mView.findViewById(R.id.recycler_plate);
        mTxtMagazineMore =mView.findViewById(R.id.txt_magazine_more);
        mRecyclerCourse=mView.findViewById(R.id.recycler_course);
        mRecyclerWhiteHorse=mView.findViewById(R.id.recycler_horse);
        mRecyclerFastCourse=mView.findViewById(R.id.recycler_fast_course);
        mRecyclerBook=mView.findViewById(R.id.recycler_book);
        mRecyclerWriter=mView.findViewById(R.id.recycler_writer);
        mRecyclerNews=mView.findViewById(R.id.recycler_news);
        mTxtBookMore =mView.findViewById(R.id.txt_book_more);
        mTxtHorseMore =mView.findViewById(R.id.txt_horse_more);
        mTxtListeningPeriodicalMore=mView.findViewById(R.id.txt_listening_periodical_more);
        mTxtFastCourseMore =mView.findViewById(R.id.txt_fast_course_more);
        mTxtCourseMore=mView.findViewById(R.id.txt_course_more);
        mTxtWriterMore =mView.findViewById(R.id.txt_writer_more);
        mTxtNewsMore =mView.findViewById(R.id.txt_news_more);
        mCbMagazine=mView.findViewById(R.id.cb_magazine);
        mCbListeningPeriodical=mView.findViewById(R.id.cb_listening_periodical);
    }

    private void setLayoutManagers() {
        mRecyclerPlate.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerCourse.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerWhiteHorse.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerFastCourse.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerBook.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerWriter.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerWriter.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
        mRecyclerNews.setLayoutManager(new LinearLayoutManager(mContext));

    }

    private void setAdapters() {
        mPlateAdapter = new PlateAdapter(mPlateList);
        mRecyclerPlate.setAdapter(mPlateAdapter);
        mCourseAdapter =new CourseAdapter(mCourseList);
        mRecyclerCourse.setAdapter(mCourseAdapter);
        mWhiteHorseAdapter =new WhiteHorseAdapter(mWhiteHorseList);
        mRecyclerWhiteHorse.setAdapter(mWhiteHorseAdapter);
        mFastCourseAdapter =new FastCourseAdapter(mFastCourseList);
        mRecyclerFastCourse.setAdapter(mFastCourseAdapter);
        mBookAdapter =new BookAdapter(mBookList);
        mRecyclerBook.setAdapter(mBookAdapter);
        mWriterAdapter =new WriterAdapter(mWriterList);
        mRecyclerWriter.setAdapter(mWriterAdapter);

        mNewsAdapter =new NewsAdapter2();
        mNewsAdapter.setNewData(mNewsList);
        mRecyclerNews.setAdapter(mNewsAdapter);

    }

    private void setListeners() {

        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //消息
        mImgMsg.setOnClickListener(this);
        //时钟
        mImgClock.setOnClickListener(this);
        //下载管理
        mImgDownload.setOnClickListener(this);
        //搜索
        mInputKeyword.setOnClickListener(this);
        //期刊更多
        mTxtMagazineMore.setOnClickListener(this);
        //期刊
        mCbMagazine.setOnClickListener(this);
        //书籍
        mTxtBookMore.setOnClickListener(this);
        //营销特训班
        mTxtHorseMore.setOnClickListener(this);
        //听期刊
        mTxtListeningPeriodicalMore.setOnClickListener(this);
        mCbListeningPeriodical.setOnClickListener(this);
        //速成系统课
        mTxtFastCourseMore.setOnClickListener(this);
        //推荐课程
        mTxtCourseMore.setOnClickListener(this);
        //专家团队
        mTxtWriterMore.setOnClickListener(this);
        //最新资讯
        mTxtNewsMore.setOnClickListener(this);
    }

    private void refresh() {
        //banner
        getBanners();
        //plate
        getPlates();
        //magazine
        getMagazines();
        //course
        getCourses();
        //white horse
        getWhiteHorses();
        getListeningPeriodicals();
        //fast course
        getFastCourses();
        //book
        getBooks();
        //writer
        getWriters();
        //news
        getNews();
    }

    private void getBanners() {
        LinkedHashMap<String,String> map=new LinkedHashMap<>();

        String url= "http://203.0.113.10:80/api/product/banner";
        url= StringUtil.addURLParam(url,"zoneID","4");
        map.put("zoneID","4");

        url=StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));

        LogUtil.w("BANNER_LIST",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                if (Utility.isJson(res)){

                    BannerResult bannerResult=new Gson().fromJson(res,BannerResult.class);
                    if (bannerResult.result==ResponseResult.SUCCESS){
                        FragmentActivity activity=getActivity();
                        if (activity!=null) {
                            final List<Banner> banners=new ArrayList<Banner>(DataMapper.banners(bannerResult.data));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBannerList.clear();
                                    mBannerList.addAll(banners);
                                    if (mBanner.isTurning()){
                                        mBanner.stopTurning();
                                    }
                                    // 设置页面指示器、并且添加翻页监听器
                                    mBanner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
                                        @Override
                                        public BannerImageHolder createHolder() {
                                            return new BannerImageHolder();
                                        }
                                    }, mBannerList)
                                            .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focus})
                                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {

                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    })//设置点击监听器
                                            .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            if (mBannerList!=null&&position+1<=mBannerList.size()){
                                                Banner banner=mBannerList.get(position);
                                                onBannerClick(banner);
                                            }
                                        }
                                    });
                                    if (!mBanner.isTurning()){
                                        mBanner.startTurning(TURNING_TIME);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });


    }

    private void onBannerClick(Banner banner) {
        if (banner!=null){
            String linkUrl=banner.getLinkUrl();
            if (!TextUtils.isEmpty(linkUrl)) {

                try {
                    JSONObject obj=new JSONObject(linkUrl);

                    int itemId=obj.getInt("itemId");
                    int itemType=obj.getInt("itemType");
                    int itemSumType=obj.getInt("itemSumType");//加盟商品类型

                    Intent intent;
                    switch (itemType){
                        case 1://期刊
                            intent=new Intent(mContext,MagazineDetailActivity.class);
                            intent.putExtra("product_id",itemId);
                            startActivity(intent);
                            break;
                        case 2://课程
                            if (itemSumType>0){//加盟商品类
                                intent=new Intent(mContext,CollectionCourseDetailActivity.class);
                                intent.putExtra("PIC_URL","");
                                intent.putExtra("NAME","");
                                intent.putExtra("TITLE","");
                                intent.putExtra("STUDENT_NUM",0);
                                intent.putExtra("PRESENT_PRICE",0);
                                intent.putExtra("IS_SUBSCRIBED",false);
                                intent.putExtra("TEACHER_ID",0);
                                intent.putExtra("product_id",itemId);
                                startActivity(intent);
                            }else {
                                intent = new Intent(mContext, CourseDetailActivity.class);
                                intent.putExtra("product_id", itemId);
                                intent.putExtra("COURSE_IMG_URL", "");
                                startActivity(intent);
                            }
                            break;
                        case 3://作者
                            intent=new Intent(mContext,WriterDetailActivity.class);
                            intent.putExtra("writer_id",itemId);
                            startActivity(intent);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void getPlates() {
        mPlateList.clear();
        mPlateList.add(new Plate(R.drawable.plate_periodical,"期刊"));
        mPlateList.add(new Plate(R.drawable.plate_course,"课程"));
        mPlateList.add(new Plate(R.drawable.plate_ppt,"PPT"));
        mPlateList.add(new Plate(R.drawable.plate_book,"书苑"));
        mPlateList.add(new Plate(R.drawable.plate_stream,"直播"));
        mPlateList.add(new Plate(R.drawable.plate_qa,"问答"));
        mPlateList.add(new Plate(R.drawable.plate_special_column,"专栏"));
        mPlateList.add(new Plate(R.drawable.plate_shop,"商城"));
        mPlateList.add(new Plate(R.drawable.plate_allmedia,"全媒体"));
        mPlateList.add(new Plate(R.drawable.plate_sqldata,"数据库"));
        mPlateAdapter.notifyDataSetChanged();
    }

    private void getMagazines() {
        ApiUtil.banner("12", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                if (baseResult==null)return;
                BannerResult result=(BannerResult)baseResult;
                if (result.result==ResponseResult.SUCCESS){
                    if (result.data != null) {
                        mBannerMagazineList.clear();
                        mBannerMagazineList.addAll(DataMapper.banners(result.data));
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mBannerMagazineList.isEmpty()) {
                                        Glide.with(mContext).load(mBannerMagazineList.get(0).getSrc()).into(mCbMagazine);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void getCourses() {
        final String type="1";
        final String page="1";
        final String pageSize="3";

        LinkedHashMap<String,String> map=new LinkedHashMap<>();

        String url= "http://203.0.113.10:80/api/product/selRecommend";
        url= StringUtil.addURLParam(url,"page",page);
        map.put("page",page);

        url= StringUtil.addURLParam(url,"pageSize",pageSize);
        map.put("pageSize",pageSize);

        url= StringUtil.addURLParam(url,"recommend",type);
        map.put("recommend",type);

        url= StringUtil.addURLParam(url,"sign",EncryptUtil.Md5Data(map));

        LogUtil.w("getCourses",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                if (Utility.isJson(res)){

                    HomeCourseResult courseResult=new Gson().fromJson(res,HomeCourseResult.class);
                    if (courseResult.result==ResponseResult.SUCCESS){
                        List<HomeCourseModel> data=courseResult.data;
                        if (data!=null){
                            final List<Course> courses=new ArrayList<Course>(DataMapper.homeCourses(data));
                            FragmentActivity activity=getActivity();
                            if (activity!=null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCourseList.clear();
                                        mCourseList.addAll(courses);
                                        mCourseAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    private void getWhiteHorses() {
        final String classType="0";
        final String type="2";
        final String page="1";
        final String pageSize="3";

        LinkedHashMap<String,String> map=new LinkedHashMap<>();

        String url= "http://203.0.113.10:80/api/product/ondemand";
        url= StringUtil.addURLParam(url,"type",type);
        map.put("type",type);

        url= StringUtil.addURLParam(url,"classtype",classType);
        map.put("classtype",classType);

        url= StringUtil.addURLParam(url,"userId",mUserId+"");
        map.put("userId",mUserId+"");

        url= StringUtil.addURLParam(url,"page",page);
        map.put("page",page);

        url= StringUtil.addURLParam(url,"pageSize",pageSize);
        map.put("pageSize",pageSize);

        url= StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));

        LogUtil.w("COURSE_LIST",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                if (Utility.isJson(res)){

                    CourseResult courseResult=new Gson().fromJson(res,CourseResult.class);
                    if (courseResult.result==ResponseResult.SUCCESS){
                        final List<WhiteHorse> horses=new ArrayList<WhiteHorse>(DataMapper.horses(courseResult.data));
                        FragmentActivity activity=getActivity();
                        if (activity!=null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWhiteHorseList.clear();
                                    mWhiteHorseList.addAll(horses);
                                    mWhiteHorseAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    private void getListeningPeriodicals() {
        ApiUtil.banner("13", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                if (baseResult==null)return;
                BannerResult result=(BannerResult)baseResult;
                if (result.result==ResponseResult.SUCCESS){
                    if (result.data != null) {
                        mBannerListeningPeriodicalList.clear();
                        mBannerListeningPeriodicalList.addAll(DataMapper.banners(result.data));
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mBannerListeningPeriodicalList.isEmpty()) {
                                        Glide.with(mContext).load(mBannerListeningPeriodicalList.get(0).getSrc()).into(mCbListeningPeriodical);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void getFastCourses() {
        ApiUtil.getCourseList(mUserId+"", "", "8", "1", "3", "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                CourseResult response=(CourseResult) baseResult;
                if (response!=null){
                    if (response.result==ResponseResult.SUCCESS){
                        List<CourseModel>courseList = response.data;

                        if (courseList != null) {
                            final List<WhiteHorse> fastCourses=new ArrayList<WhiteHorse>(DataMapper.CourseModel2FastCourse(courseList));

                            FragmentActivity activity=getActivity();
                            if (activity!=null){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFastCourseList.clear();
                                        mFastCourseList.addAll(fastCourses);
                                        mFastCourseAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    private void getBooks() {
        final String type="4";
        final String page="1";
        final String pageSize="5";

        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        String url= "http://203.0.113.10:80/api/product/ondemand";
        url= StringUtil.addURLParam(url,"userId",mUserId+"");
        map.put("userId",mUserId+"");

        url= StringUtil.addURLParam(url,"classtype","0");
        map.put("classtype","0");

        url= StringUtil.addURLParam(url,"type",type);
        map.put("type",type);

        url= StringUtil.addURLParam(url,"page",page);
        map.put("page",page);

        url= StringUtil.addURLParam(url,"pageSize",pageSize);
        map.put("pageSize",pageSize);

        url= StringUtil.addURLParam(url,"sign",EncryptUtil.Md5Data(map));

        LogUtil.w("sales books_LIST",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                if (Utility.isJson(res)){

                    CourseResult courseResult=new Gson().fromJson(res,CourseResult.class);
                    if (courseResult.result==ResponseResult.SUCCESS){
                        List<CourseModel> data=courseResult.data;
                        if (data!=null){
                            final List<Book> books=new ArrayList<Book>(DataMapper.homeBooks(data));
                            FragmentActivity activity=getActivity();
                            if (activity!=null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBookList.clear();
                                        mBookList.addAll(books);
                                        mBookAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    private void getWriters() {
        final String page="1";
        final String pageSize="3";
        final String isRecommend="1";

        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        String url= "http://203.0.113.10:80/api/teacher/expertList";
        url= StringUtil.addURLParam(url,"IsRecommend",isRecommend);
        map.put("IsRecommend",isRecommend);

        url= StringUtil.addURLParam(url,"page",page);
        map.put("page",page);

        url= StringUtil.addURLParam(url,"pageSize",pageSize);
        map.put("pageSize",pageSize);

        url= StringUtil.addURLParam(url,"sign",EncryptUtil.Md5Data(map));

        LogUtil.w("WRITER_LIST",url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                stopRefreshing();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stopRefreshing();
                String res=response.body().string();
                if (Utility.isJson(res)){

                    WriterResult writerResult=new Gson().fromJson(res,WriterResult.class);
                    if (writerResult.result==ResponseResult.SUCCESS){
                        List<WriterModel> data=writerResult.data;
                        if (data!=null){
                            final List<Writer> writers=new ArrayList<Writer>(DataMapper.writers(data,Writer.LAYOUT_NORMAL));
                            FragmentActivity activity=getActivity();
                            if (activity!=null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSrl.setRefreshing(false);
                                        mWriterList.clear();
                                        mWriterList.addAll(writers);
                                        mWriterAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    private void stopRefreshing() {
        FragmentActivity activity=getActivity();
        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                }
            });
        }
    }

    private void getNews() {
        final String page="1";
        final String pageSize="3";

        ApiUtil.newsList("", page, pageSize, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                NewsListResult newsListResult=(NewsListResult)baseResult;
                if (newsListResult!=null){
                    if (newsListResult.result==ResponseResult.SUCCESS){
                        List<NewsListModel> data=newsListResult.data;
                        if (data!=null){
                            //convert
                            final List<News> newsList=new ArrayList<>();
                            for (NewsListModel model:data){
                                if (model!=null){
                                    News news=new News(model.contentId,model.picUrl,model.title,model.summary);
                                    newsList.add(news);
                                }
                            }

                            FragmentActivity activity=getActivity();
                            if (activity!=null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNewsList.clear();
                                        mNewsList.addAll(newsList);
                                        mNewsAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    private void displayNewMsg(int num) {
        mViewNewMsg.setText(num>99?"99+": String.valueOf(num));
        mViewNewMsg.setVisibility(num>0?View.VISIBLE:View.INVISIBLE);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.caldalix.salesandmarket.READ_MSG":
                    displayNewMsg(0);
                    break;
                case "com.caldalix.salesandmarket.ON_JPUSH_RECEIVED":
                    getLatestNewsCount();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    private void getLatestNewsCount() {
        ApiUtil.getLatestNewsCount("" + mUserId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                if (baseResult.result == ResponseResult.SUCCESS && baseResult instanceof LatestNewsCountResult) {
                    final LatestNewsCountResult countResult = (LatestNewsCountResult) baseResult;
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayNewMsg(countResult.data);
                            }
                        });
                    }
                }
            }
        });
    }
}
