/*
 * Builds the market home screen: a header bar showing user and cart state, an auto-scrolling
 * recommendation gallery, and a two-column product list that loads more products when the user
 * scrolls to its end. onCreate registers this activity with ProtocolManager for protocols 1, 11
 * and 12 and then sends the user info, gallery and first product page requests. Replies arrive
 * through refreshData (text data) and refreshImage (image ids). Both callbacks pass the models to
 * MyHandler on the main looper. MyHandler fills mGalleryImgs and mListItems, stores user state in
 * OperationsManager and notifies the two adapters. A Timer posts a message every seven seconds to
 * advance the gallery, and onDestroy cancels it and unregisters the callbacks.
 */
package com.weldarix.tymarket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.RecommendInfo;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.RecommendModel;
import com.weldarix.tymarket.protocol.model.rsp.RecommendPageModel;
import com.weldarix.tymarket.protocol.model.rsp.UserInfoModel;
import com.weldarix.tymarket.util.FileUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TyMarketActivity extends BitmapCatchProActivity implements IProtocolCallback {
    private static final String TAG = "TyMarketActivity";

    /**
     * ItemInfo carries FLAG_TWO or FLAG_THREE, and ListViewAdapter uses that value to choose which
     * of the two row layouts in main_list_item is visible.
     */
    private static final String FLAG = "flag";
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;
    private static final int FLAG_THREE = 3;

    /**
     * MyTimerTask posts this message code. It must stay distinct from codes 1 to 6 below, because
     * MyHandler treats every other code as a protocol reply carrying a model array.
     */
    private static final int AUTO_REFRESH_GALLERY_VIEW = 7; // 自动滚动gallery
    /**
     * onCreateOptionsMenu adds the search and help center items under these ids, and
     * onOptionsItemSelected switches on them to choose the screen to open.
     */
    private static final int MENU_GROUP_SETTING = 0; // 设置
    private static final int MENU_ITEM_LIFEHOME = 1;
    private static final int MENU_ITEM_SETTING = 2; // 帮助中心
    private static final int MENU_ITEM_SEARCH = 3; // 搜索
    /**
     * Each protocol has one pair of MyHandler codes, with 1 for user info, 11 for the gallery and
     * 12 for the product page. refreshData sends the TEXT codes and refreshImage sends the IMAGE
     * codes.
     */
    private static final int REFRESH_USER_INFO_TEXT = 1; // 更新用户信息的文字资源
    private static final int REFRESH_RECONMEND_INFO_TEXT = 2; // 更新gallery文本
    private static final int REFRESH_RECONMEND_PAGER_INFO_TEXT = 3; // 更新商品文本
    private static final int REFRESH_USER_INFO_IMAGE = 4; // 更新用户头像
    private static final int REFRESH_RECONMEND_INFO_IMAGE = 5; // 更新gallery图片
    private static final int REFRESH_RECONMEND_PAGER_INFO_IMAGE = 6; // 更新商品图片

    /**
     * Each page request asks for this many products. On the first page, LOAD_DURATION / 2 = 2 rows
     * replace the placeholder rows instead of being appended.
     */
    private static final int LOAD_DURATION = 5; // 每次刷新数据的条数

    /**
     * The five focused indicator drawables, indexed in step with mIndicators. The slot of the
     * selected slide gets its focused image and every other slot gets the matching unfocused one.
     */
    private int[] mFocusIndiators = new int[] { R.drawable.indicator_focused_01, R.drawable.indicator_focused_02,
            R.drawable.indicator_focused_03, R.drawable.indicator_focused_04, R.drawable.indicator_focused_05 };

    private int[] mUnfocusIndiators = new int[] { R.drawable.indicator_unfocused_01,
            R.drawable.indicator_unfocused_02, R.drawable.indicator_unfocused_03, R.drawable.indicator_unfocused_04,
            R.drawable.indicator_unfocused_05 };

    private ImageView mHeaderIcon;
    private ImageView mHeaderMenu;
    private ImageView mHeaderCard;
    private ImageView mHeaderHome;
    private TextView mHeaderName;
    private TextView mHeaderMoney;
    private Button mHeaderCartCount;
    private Button mHeaderTodo;

    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private DetialGallery mGallery;
    private TextView mTipText;
    /**
     * Holds the five indicator views in header order. getListHeader adds them once, so index i
     * here matches index i in both drawable arrays.
     */
    private final ArrayList<TextView> mIndicators = new ArrayList<TextView>();

    /**
     * Holds one entry per gallery slide and is rebuilt on each gallery text reply. The later image
     * reply fills in each entry's image id by the same index, so the order must stay the same as
     * the reply's models.
     */
    private ArrayList<GalleryItemInfo> mGalleryImgs = new ArrayList<GalleryItemInfo>();
    private GalleryAdapter mGalleryAdapter = null;

    private ListView mListView;
    private ListViewAdapter mListAdapter;

    /**
     * The product index at which the page being handled starts. Each ListView row holds two
     * products, so a product at index k goes to row k / 2, slot k % 2.
     */
    private int mOldSize;
    /**
     * Product counts reported by the page reply. The first mTotal01 products get FLAG_TWO rows.
     * The sum of both counts is the full product count, and paging stops there.
     */
    private int mTotal01;
    private int mTotal02;

    private ArrayList<ItemInfo> mListItems = new ArrayList<ItemInfo>();
    /**
     * Scratch references that MyHandler reuses while a page reply builds new rows and new
     * products; they hold no state between replies.
     */
    private ItemInfo mItemInfo;
    private ProductInfo mProductInfo;

    private ImageView mGudide;

    private Timer mTimer;

    /**
     * A fresh MyHandler replaces this field on every protocol callback and timer tick. Every
     * instance is bound to the main looper, so handleMessage always runs on the UI thread,
     * whichever instance sent the message.
     */
    private MyHandler handler;

    /**
     * ProtocolManager returns these index codes when the activity registers for protocols 1, 11
     * and 12. Each request and the matching unregister call must pass them back.
     */
    private int indexCode_info;
    private int indexCode_recommend;
    private int indexCode_page;

    /**
     * Records the starting product offset of each page request, in the order sent. The position of
     * an entry is sent as the request code and comes back as msg.arg1. MyHandler uses it to find
     * where that reply's products belong.
     */
    private ArrayList<Integer> mDataRecords = new ArrayList<Integer>();

    /**
     * onScroll sets this when the end of the list is in view. The scroll listener clears it when
     * the scroll comes to rest, so each stop at the end runs the load check once.
     */
    private boolean isLastRow = false;

    /**
     * Stays true from sending a page request until its text reply is handled or an error callback
     * runs. While it is set, the scroll listener sends no further page request.
     */
    private boolean isRequesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        // Registration comes first because it produces the index codes that the request calls
        // below pass to ProtocolManager.
        this.registerProtocolCallback();

        // The header views must exist before requestUserInfo runs, because its logged-out branch
        // writes to them immediately.
        this.initHeaderBar();

        this.requestUserInfo();

        // This builds the list, gallery, tip text and footer that the replies write into, so it
        // has to run before the gallery and page requests go out.
        this.initContent();

        this.requestRecommendInfo();

        // Requests the first page, products 0 to 5. Passing first = true records offset 0, so the
        // reply overwrites the two placeholder rows.
        this.requestRecommendPagerInfo(0, LOAD_DURATION, true);

        // Starts the timer that advances the gallery every seven seconds until onDestroy cancels
        // it.
        this.autoPlayGallery();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the header from values cached in OperationsManager, which other screens may have
        // changed. Then it has both adapters rebind their views from the current lists without
        // sending any request.
        this.refreshHeaderBar();

        this.resetContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The gallery reloads only when the intent carries a true "refresh" extra; the product
        // list and header are left as they are.
        if (intent != null && intent.getBooleanExtra("refresh", false)) {
            this.requestRecommendInfo();
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears cached files when FileUtil reports that it is needed. Then it unregisters the
        // callbacks and stops the timer, so neither replies nor ticks reach this activity after it
        // is destroyed.
        if (FileUtil.needClearCacheFile()) {
            FileUtil.deleteAllCacheFiles();
        }

        this.unRegisterProtocolCallback();

        if (this.mTimer != null) {
            this.mTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items use group MENU_GROUP_SETTING and order 0, so they appear in the order they
        // are added: search first, then help center.
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center).setIcon(R.drawable.setting1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case MENU_ITEM_LIFEHOME:
                Intent lifehomeserIntent = new Intent(this, SearchLifeHoseAddrListActiity.class);
                this.startActivity(lifehomeserIntent);
                break;

            case MENU_ITEM_SETTING:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                this.startActivity(settingIntent);
                break;

            case MENU_ITEM_SEARCH:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                this.startActivity(searchIntent);
                break;
        }

        // Returns true for every selection, including ids the switch does not handle.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initHeaderBar() {
        this.mHeaderIcon = (ImageView) this.findViewById(R.id.header_icon);
        this.mHeaderMenu = (ImageView) this.findViewById(R.id.header_menu);
        this.mHeaderHome = (ImageView) this.findViewById(R.id.header_home);
        this.mHeaderCard = (ImageView) this.findViewById(R.id.header_card);
        this.mHeaderName = (TextView) this.findViewById(R.id.header_name);
        this.mHeaderName.setOnClickListener(this.myOnClickListener);
        this.mHeaderMoney = (TextView) this.findViewById(R.id.header_money);
        // The remaining-red text starts hidden. refreshHeaderBar and MyHandler change its text but
        // not its visibility, and requestUserInfo hides it again for logged-out users.
        this.mHeaderMoney.setVisibility(View.GONE);
        this.mHeaderCartCount = (Button) this.findViewById(R.id.header_cart_count);

        this.mHeaderTodo = (Button) this.findViewById(R.id.header_user_todo);

        // All four header views and the name text share myOnClickListener, which chooses the
        // target screen by view id.
        this.mHeaderIcon.setOnClickListener(this.myOnClickListener);
        this.mHeaderMenu.setOnClickListener(this.myOnClickListener);
        this.mHeaderCard.setOnClickListener(this.myOnClickListener);
        this.mHeaderHome.setOnClickListener(this.myOnClickListener);
    }

    private void initContent() {
        this.mListView = (ListView) this.findViewById(R.id.main_listview);
        // The header and footer are added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set. As a result, position 0 is the gallery header,
        // positions 1 to n are product rows and the footer comes last.
        this.mListView.addHeaderView(getListHeader());
        this.mListView.addFooterView(getListFooter());

        // Two placeholder FLAG_THREE rows let the first page reply write rows 0 and 1 with set().
        // Any further rows from that reply are appended after them.
        this.mListItems.add(new ItemInfo(FLAG_THREE));
        this.mListItems.add(new ItemInfo(FLAG_THREE));

        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The load-more check runs only when scrolling stops while the end of the list is
                // in view.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isLastRow = false;

                    if (mFooterContent.getVisibility() == View.VISIBLE) {
                        if (!isRequesting) {
                            // Each row holds two products, so this is the number of product slots
                            // already placed. For example, 3 rows give offset 6, and the request
                            // then asks for products 6 to 11.
                            mOldSize = mListItems.size() * 2;

                            // No request is sent once every product counted in both totals has a
                            // slot. Before the first page reply both totals are 0, so this check
                            // also blocks requests until then.
                            if (mOldSize < (mTotal01 + mTotal02)) {
                                LogUtil.e(TAG, "requestRecommendPagerInfo ----repeat");
                                requestRecommendPagerInfo(mOldSize, mOldSize + LOAD_DURATION, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer, so this becomes true when the
                // footer, the last item, scrolls into view.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

        this.mListAdapter = new ListViewAdapter(getApplicationContext());
        this.mListView.setAdapter(this.mListAdapter);
    }

    private View getListHeader() {
        View convertView = this.getLayoutInflater().inflate(R.layout.main_content_01, null);

        this.mTipText = (TextView) convertView.findViewById(R.id.content01_text_tip);
        this.mTipText.setOnClickListener(this.myOnClickListener);
        // Whenever the tip text loses focus, it requests focus again. The tip click handler and
        // the gallery text reply also request focus after changing its text.
        this.mTipText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // keep focus on this TextView
                if (!hasFocus) {
                    v.requestFocus();
                }
            }
        });
        this.mTipText.requestFocus();

        this.mIndicators.add((TextView) convertView.findViewById(R.id.content01_indicator_01));
        this.mIndicators.add((TextView) convertView.findViewById(R.id.content01_indicator_02));
        this.mIndicators.add((TextView) convertView.findViewById(R.id.content01_indicator_03));
        this.mIndicators.add((TextView) convertView.findViewById(R.id.content01_indicator_04));
        this.mIndicators.add((TextView) convertView.findViewById(R.id.content01_indicator_05));

        this.mGallery = (DetialGallery) convertView.findViewById(R.id.content01_pager);
        this.mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once there are two or more slides, the gallery count is Integer.MAX_VALUE, so
                // the position is reduced modulo the slide count. For example, with 4 slides,
                // position 1073741821 gives slot 1. The loop sets all five indicators, including
                // hidden ones.
                for (int i = 0; i < 5; i++) {
                    if (i == position % mGalleryImgs.size()) {
                        mIndicators.get(i).setBackgroundResource(mFocusIndiators[i]);
                    } else {
                        mIndicators.get(i).setBackgroundResource(mUnfocusIndiators[i]);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, indicator 0 is shown focused and the rest unfocused.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        mIndicators.get(i).setBackgroundResource(mFocusIndiators[i]);
                    } else {
                        mIndicators.get(i).setBackgroundResource(mUnfocusIndiators[i]);
                    }
                }
            }
        });
        this.mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each gallery view's tag holds the Intent built for its slide. A slide whose
                // ctype matched no screen has a null Intent, so tapping it does nothing.
                Intent i = (Intent) view.getTag();
                if (i != null) {
                    startActivity(i);
                }
            }
        });
        this.mGalleryAdapter = new GalleryAdapter();
        this.mGallery.setAdapter(this.mGalleryAdapter);

        return convertView;
    }

    private View getListFooter() {
        View convertView = this.getLayoutInflater().inflate(R.layout.main_list_footer, null);

        this.mFooterContent = (LinearLayout) convertView.findViewById(R.id.main_footer_content);
        // The footer content stays hidden until a page reply finds that more products remain. The
        // scroll listener requests more only while the footer is visible.
        this.mFooterContent.setVisibility(View.GONE);

        this.mFooterProgress = (ProgressBar) convertView.findViewById(R.id.main_footer_progressbar);
        this.mFooterProgress.setVisibility(View.VISIBLE);

        this.mFooterText = (TextView) convertView.findViewById(R.id.main_footer_textview);
        this.mFooterText.setText("正在加载更多");

        return convertView;
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_icon:
                case R.id.header_name: {
                    // The user counts as logged in when OperationsManager has a non-empty user id.
                    // A tap on the icon or name then opens the personal center; otherwise it opens
                    // the login screen.
                    String userId = OperationsManager.getInstance().getUserId();
                    if (userId != null && !userId.equals("")) {
                        Intent i = new Intent(TyMarketActivity.this, PersonInformationCenterActivity.class);
                        TyMarketActivity.this.startActivity(i);
                    } else {
                        Intent j = new Intent(TyMarketActivity.this, LoginActivity.class);
                        TyMarketActivity.this.startActivity(j);
                    }
                }
                break;

                case R.id.header_card: {
                    Intent m = new Intent(TyMarketActivity.this, ShoppingCartActivity.class);
                    TyMarketActivity.this.startActivity(m);
                }
                break;

                case R.id.header_menu: {
                    Intent k = new Intent(TyMarketActivity.this, CategoryActivity.class);

                    TyMarketActivity.this.startActivity(k);
                }
                break;

                case R.id.main_guide:
                    TyMarketActivity.this.mGudide.setVisibility(View.GONE);
                    break;

                case R.id.content01_text_tip: {
                    // The tag holds the index of the slide whose text is shown. It stays null
                    // until a gallery reply with a non-empty first text sets it to 0, and until
                    // then taps do nothing.
                    if (mTipText.getTag() == null) {
                        break;
                    }
                    // Advances to the next slide's text and wraps around. For example, tag 2 with
                    // 3 slides gives 3, which resets to 0, so the first slide's text shows next.
                    int current = (Integer) mTipText.getTag() + 1;

                    if (current >= mGalleryImgs.size()) {
                        current = 0;
                    }

                    LogUtil.e(TAG,
                            "current-tip = " + "index:" + current + ";text:"
                                    + (mGalleryImgs.get(current)).getText());

                    mTipText.setText((mGalleryImgs.get(current)).getText());
                    mTipText.requestFocus();
                    LogUtil.e(TAG, "focus = " + mTipText.hasFocus());
                    mTipText.setTag(current);
                }
                break;

                case R.id.content02_image_left:
                case R.id.content02_image_right:
                case R.id.content03_image_left:
                case R.id.content03_image_right: {
                    // Product images carry the Intent that ListViewAdapter.getView stores in their
                    // tag. An image not yet bound to a product has no tag, so tapping it opens
                    // nothing.
                    Intent n = (Intent) v.getTag();
                    if (n != null) {
                        TyMarketActivity.this.startActivity(n);
                    }
                }
                break;

            }
        };
    };

    private void resetContent() {
        // Only rebinds the gallery and list views from the current mGalleryImgs and mListItems; it
        // sends no request.
        this.mGalleryAdapter.notifyDataSetChanged();
        this.mListAdapter.notifyDataSetChanged();
    }

    private void refreshHeaderBar() {
        String userId = OperationsManager.getInstance().getUserId();
        // A logged-in user gets the cached photo, name and red amount. A logged-out user gets the
        // default avatar and prompt texts.
        if (userId != null && !userId.equals("")) {
            Bitmap icon = OperationsManager.getInstance().getUserPhoto();
            this.mHeaderIcon.setImageBitmap(icon);

            String name = OperationsManager.getInstance().getUserName();
            this.mHeaderName.setText(name);

            String userRed = OperationsManager.getInstance().getUserRed();

            String remianRed = this.getString(R.string.remain_red);
            // The remain_red string is a format pattern, filled here with the cached red amount as
            // a string.
            remianRed = String.format(remianRed, userRed);
            this.mHeaderMoney.setText(remianRed);

            int todo = OperationsManager.getInstance().getTodoNum();
            if (todo > 0) {
                this.mHeaderTodo.setVisibility(View.VISIBLE);

                if (todo <= 9) {
                    this.mHeaderTodo.setText(todo + "");
                } else {
                    this.mHeaderTodo.setText("9+");
                }
            } else {
                this.mHeaderTodo.setVisibility(View.INVISIBLE);
            }
        } else {
            this.mHeaderIcon.setImageResource(R.drawable.avatar_01);
            this.mHeaderName.setText(R.string.hit_me);
            this.mHeaderMoney.setText(R.string.get_red);
            this.mHeaderTodo.setVisibility(View.INVISIBLE);
        }

        // The cart badge follows the same 1 to 9 and "9+" rule and is drawn whether or not a user
        // is logged in.
        int cartNum = OperationsManager.getInstance().getCartNum();
        if (cartNum > 0) {
            this.mHeaderCartCount.setVisibility(View.VISIBLE);

            if (cartNum <= 9) {
                this.mHeaderCartCount.setText(cartNum + "");
            } else {
                this.mHeaderCartCount.setText("9+");
            }
        } else {
            this.mHeaderCartCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 注册协议回调
     */
    private void registerProtocolCallback() {
        // These protocol ids match the routing in refreshData: 1 is user info, 11 is gallery
        // recommendations and 12 is the product page.
        this.indexCode_info = this.mManager.registerProtocolCallback(1, this);
        this.indexCode_recommend = this.mManager.registerProtocolCallback(11, this);
        this.indexCode_page = this.mManager.registerProtocolCallback(12, this);
    }

    /**
     * 注销协议回调
     */
    private void unRegisterProtocolCallback() {
        this.mManager.unRegisterProtocolCallback(1, this, this.indexCode_info);
        this.mManager.unRegisterProtocolCallback(11, this, this.indexCode_recommend);
        this.mManager.unRegisterProtocolCallback(12, this, this.indexCode_page);
    }

    /**
     * This field initializer runs when the activity is constructed, so mManager is already set
     * when onCreate calls registerProtocolCallback.
     */
    private ProtocolManager mManager = ProtocolManager.getInstance();

    private void requestUserInfo() {
        ProtocolRequestModel.UserInfo userInfo = ProtocolRequestModel.getInstance().new UserInfo();
        String userId = OperationsManager.getInstance().getUserId();

        // With no user id, no request is sent. The header gets its logged-out look right here, and
        // only the cart badge reads stored state.
        if (userId != null && !userId.equals("")) {
            userInfo.setUserid(userId);
            this.mManager.request(userInfo, 0, this.indexCode_info);
        } else {
            this.mHeaderName.setText(R.string.hit_me);
            this.mHeaderMoney.setVisibility(View.GONE);
            this.mHeaderIcon.setImageResource(R.drawable.avatar_01);
            this.mHeaderTodo.setVisibility(View.INVISIBLE);

            int cartNum = OperationsManager.getInstance().getCartNum();
            // Only a positive count other than -100 shows the badge, using the same 1 to 9 and
            // "9+" rule as the other badges.
            if (cartNum != -100 && cartNum > 0) {
                this.mHeaderCartCount.setVisibility(View.VISIBLE);
                int sum = cartNum;
                if (sum <= 9) {
                    this.mHeaderCartCount.setText(sum + "");
                } else {
                    this.mHeaderCartCount.setText("9+");
                }
            } else {
                this.mHeaderCartCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestRecommendInfo() {
        ProtocolRequestModel.Recommend recommend = ProtocolRequestModel.getInstance().new Recommend();

        // Sends request code 0; the gallery handlers in MyHandler never read it.
        this.mManager.request(recommend, 0, this.indexCode_recommend);
    }

    private void requestRecommendPagerInfo(int start, int end, boolean first) {
        ProtocolRequestModel.RecommendPage recommendPage = ProtocolRequestModel.getInstance().new RecommendPage();

        // Records where this request's products start. For a later page, rows * 2 equals the start
        // that the scroll listener passes in.
        if (first) {
            this.mDataRecords.add(0);
        } else {
            this.mDataRecords.add(this.mListItems.size() * 2);
        }

        recommendPage.setStart(start);
        recommendPage.setEnd(end);
        LogUtil.e(TAG, "mDataRecords = " + mDataRecords.toString());
        // The record's position is the request code. It returns as msg.arg1, so MyHandler places
        // the reply from the offset stored here.
        this.mManager.request(recommendPage, this.mDataRecords.size() - 1, this.indexCode_page);

        // The flag is set after the request is sent. The page text handler or any error callback
        // clears it.
        this.isRequesting = true;
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        // A non-zero errorCode means the request failed. The models are ignored and the list is
        // moved back into place before the error dialog.
        if (errorCode != 0) {
            final int errCode = errorCode;

            // The UI work runs through runOnUiThread, so the error path touches views only on the
            // main thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRequesting = false;
                    // The footer is the last child, so the child before it is taken as the last
                    // product row. Position mListItems.size() is that row, because the header
                    // takes position 0. Setting its top to the list height minus its height plus
                    // 10 pixels pushes the footer out of view.
                    View lastRow = mListView.getChildAt(mListView.getChildCount() - 2);
                    if (lastRow != null) {
                        mListView.setSelectionFromTop(mListItems.size(), mListView.getHeight()
                                - lastRow.getHeight() + 10);
                    }

                    tyShowDialog(errCode, false);
                }
            });
        } else {
            // Each callback builds a new handler on the main looper, so the model arrays are
            // handled on the UI thread in handleMessage.
            this.handler = new MyHandler(this.getMainLooper());
            Message message = this.handler.obtainMessage();

            switch (protocolId) {
                case 1: {
                    message.what = REFRESH_USER_INFO_TEXT;
                    message.obj = models;
                    // arg1 carries the request code. Only the page handlers read it, to look up
                    // the starting offset in mDataRecords.
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;

                case 11: {
                    message.what = REFRESH_RECONMEND_INFO_TEXT;
                    message.obj = models;
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;

                case 12: {
                    message.what = REFRESH_RECONMEND_PAGER_INFO_TEXT;
                    message.obj = models;
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;
            }
        }
    }

    /**
     * This is the image phase of a reply, with the same routing as refreshData. Its handlers write
     * image ids into the slides and rows that the text phase built, so that phase's entries must
     * already be there.
     */
    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        if (errorCode != 0) {
            final int errCode = errorCode;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRequesting = false;
                    mListView.setSelectionFromTop(mListItems.size(), mListView.getHeight()
                            - mListView.getChildAt(mListView.getChildCount() - 2).getHeight() + 10);

                    tyShowDialog(errCode, false);
                }
            });
        } else {
            this.handler = new MyHandler(this.getMainLooper());
            Message message = this.handler.obtainMessage();

            switch (protocolId) {
                case 1: {
                    message.what = REFRESH_USER_INFO_IMAGE;
                    message.obj = models;
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;

                case 11: {
                    message.what = REFRESH_RECONMEND_INFO_IMAGE;
                    message.obj = models;
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;

                case 12: {
                    message.what = REFRESH_RECONMEND_PAGER_INFO_IMAGE;
                    message.obj = models;
                    message.arg1 = requestCode;

                    this.handler.sendMessage(message);
                }
                    break;
            }
        }
    }

    /**
     * Push callback: errors get the same list repositioning and dialog as refreshData, and a
     * successful push changes nothing shown.
     */
    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        if (errorCode != 0) {
            final int errCode = errorCode;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRequesting = false;
                    mListView.setSelectionFromTop(mListItems.size(), mListView.getHeight()
                            - mListView.getChildAt(mListView.getChildCount() - 2).getHeight() + 10);

                    tyShowDialog(errCode, false);
                }
            });
        } else {
            switch (protocolId) {
                case 1:
                    for (int i = 0; i < models.length; i++) {

                    }
                    break;
            }
        }
    }

    /**
     * The guide overlay shows only while the first-load flag stored under "TyMarketActivityguide"
     * is set, and that flag is then cleared. A tap on the overlay hides it through
     * myOnClickListener.
     */
    private void showGuidanceInterface() {
        this.mGudide = (ImageView) this.findViewById(R.id.main_guide);

        if (OperationsManager.getInstance().getFirstLoad("TyMarketActivity" + "guide")) {
            this.mGudide.setVisibility(View.VISIBLE);
            this.mGudide.setOnClickListener(this.myOnClickListener);
            OperationsManager.getInstance().setFirstLoad("TyMarketActivity" + "guide", false);
        } else {
            this.mGudide.setVisibility(View.GONE);
        }
    }

    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the slide count at five, the number of indicators, and makes each indicator
            // that has a slide visible. With 3 slides, indicators 0 to 2 are shown.
            int size = 5;

            if (mGalleryImgs.size() <= 5) {
                size = mGalleryImgs.size();
            }

            for (int i = 0; i < size; i++) {
                mIndicators.get(i).setVisibility(View.VISIBLE);
            }

            // Two or more slides report Integer.MAX_VALUE, so the gallery scrolls without end, and
            // getView maps positions back with position % size. One slide gives a count of 1 and
            // none gives 0.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView tempImageView = null;

            if (convertView == null) {
                tempImageView = new ImageView(TyMarketActivity.this.getApplicationContext());
                tempImageView.setBackgroundResource(R.drawable.back_ground01);
                tempImageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                        Gallery.LayoutParams.MATCH_PARENT));
                tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // Maps the gallery position onto a slide. The size check keeps the modulo from
            // dividing by zero.
            int i = mGalleryImgs.size() == 0 ? position : position % mGalleryImgs.size();

            GalleryItemInfo galleryItemInfo = mGalleryImgs.get(i);
            // The slide's image id stays null until the gallery image reply sets it. getBitmap is
            // inherited from BitmapCatchProActivity.
            tempImageView.setImageBitmap(getBitmap(galleryItemInfo.getId()));
            tempImageView.setTag(galleryItemInfo.getIEvent());

            return tempImageView;
        }
    }

    // 放图片地址
    public class GalleryItemInfo {
        /**
         * iEvent is the Intent opened on tap, null for an unmatched ctype. id is the image id
         * filled in by the image reply. text is what the tip line shows for this slide.
         */
        private Intent iEvent;
        private String text;
        private String id;

        public GalleryItemInfo(Intent iEvent, String id, String text) {
            this.iEvent = iEvent;
            this.text = text;
            this.id = id;
        }

        public Intent getIEvent() {
            return iEvent;
        }

        public void setIEvent(Intent iEvent) {
            this.iEvent = iEvent;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Represents one ListView row. The flag picks layout two or layout three, and productInfos
     * holds the left product at index 0 and the right product at index 1.
     */
    public final class ItemInfo {

        public int flag;
        public ArrayList<ProductInfo> productInfos;

        public ItemInfo(int flag) {
            this.flag = flag;
            this.productInfos = new ArrayList<ProductInfo>();
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /**
         * Inserts with List.add at index i, so the slot must not exceed the current size. The page
         * handler fills slot 0 before slot 1.
         */
        public void addProductInfo(int i, ProductInfo productInfo) {
            this.productInfos.add(i, productInfo);
        }

        public ArrayList<ProductInfo> getProductInfos() {
            return productInfos;
        }

        public int getFlag() {
            return flag;
        }
    };

    public final class ProductInfo {
        public int type;

        public String id;
        /**
         * Set to "2-" followed by the overall product index, and passed as the "location" extra to
         * the detail screen.
         */
        public String location;

        public String imgId;

        public String textOne;
        public String textTwo;

        public void setType(int type) {
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setTextOne(String textOne) {
            this.textOne = textOne;
        }

        public void setTextTwo(String textTwo) {
            this.textTwo = textTwo;
        }

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getLocation() {
            return location;
        }

        public String getImgId() {
            return imgId;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        public String getTextOne() {
            return textOne;
        }

        public String getTextTwo() {
            return textTwo;
        }

        @Override
        public String toString() {
            return "ProductInfo [type=" + type + ", id=" + id + ", location=" + location + ", imgId=" + imgId
                    + ", textOne=" + textOne + ", textTwo=" + textTwo + "]";
        }
    };

    /**
     * Caches the views of both row layouts so that a recycled row skips findViewById. getView
     * stores the holder in the row's tag.
     */
    static class ViewHolder {
        public RelativeLayout content02;
        public ImageView imageLeftContent02;
        public ImageView imageRightContent02;
        public TextView text01LeftContent02;
        public TextView text02LeftContent02;
        public TextView text01RightContent02;
        public TextView text02RightContent02;

        public RelativeLayout content03;
        public ImageView imageLeftContent03;
        public ImageView imageRightContent03;
        public TextView text01LeftContent03;
        public TextView text02LeftContent03;
        public TextView text01RightContent03;
        public TextView text02RightContent03;
    }

    public class ListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ListViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Every row inflates both layouts. The flag decides below which one is visible and
                // which is gone.
                convertView = mInflater.inflate(R.layout.main_list_item, null);

                holder = new ViewHolder();

                holder.content02 = (RelativeLayout) convertView.findViewById(R.id.main_content02);
                holder.imageRightContent02 = (ImageView) convertView.findViewById(R.id.content02_image_right);
                holder.imageRightContent02.setOnClickListener(myOnClickListener);
                holder.text01RightContent02 = (TextView) convertView.findViewById(R.id.content02_text_right_01);
                holder.text02RightContent02 = (TextView) convertView.findViewById(R.id.content02_text_right_02);
                holder.imageLeftContent02 = (ImageView) convertView.findViewById(R.id.content02_image_left);
                holder.imageLeftContent02.setOnClickListener(myOnClickListener);
                holder.text01LeftContent02 = (TextView) convertView.findViewById(R.id.content02_text_left_01);
                holder.text02LeftContent02 = (TextView) convertView.findViewById(R.id.content02_text_left_02);

                holder.content03 = (RelativeLayout) convertView.findViewById(R.id.main_content03);
                holder.imageRightContent03 = (ImageView) convertView.findViewById(R.id.content03_image_right);
                holder.imageRightContent03.setOnClickListener(myOnClickListener);
                holder.text01RightContent03 = (TextView) convertView.findViewById(R.id.content03_text_right_01);
                holder.text02RightContent03 = (TextView) convertView.findViewById(R.id.content03_text_right_02);
                holder.imageLeftContent03 = (ImageView) convertView.findViewById(R.id.content03_image_left);
                holder.imageLeftContent03.setOnClickListener(myOnClickListener);
                holder.text01LeftContent03 = (TextView) convertView.findViewById(R.id.content03_text_left_01);
                holder.text02LeftContent03 = (TextView) convertView.findViewById(R.id.content03_text_left_02);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // FLAG_TWO rows open ProductDescriptionActivity and FLAG_THREE rows open
            // ProductInfoActivity. Either way the Intent carries the product's id, type and
            // location extras.
            int flag = mListItems.get(position).getFlag();
            ArrayList<ProductInfo> products = mListItems.get(position).getProductInfos();
            int productSize = products != null ? products.size() : 0;

            if (FLAG_TWO == flag) {
                holder.content02.setVisibility(View.VISIBLE);
                holder.content03.setVisibility(View.GONE);

                if (productSize > 0) {
                    holder.imageLeftContent02.setImageBitmap(getBitmap(products.get(0).getImgId()));

                    Intent i = new Intent(TyMarketActivity.this, ProductDescriptionActivity.class);
                    i.putExtra("id", products.get(0).getId());
                    i.putExtra("type", products.get(0).getType());
                    i.putExtra("location", products.get(0).getLocation());
                    holder.imageLeftContent02.setTag(i);

                    holder.text01LeftContent02.setText(products.get(0).getTextOne());
                    holder.text02LeftContent02.setText(products.get(0).getTextTwo());

                    // The right half is hidden when the row holds only one product, for example
                    // the last row of a page with an odd count.
                    if (productSize > 1) {
                        holder.imageRightContent02.setVisibility(View.VISIBLE);
                        holder.text01RightContent02.setVisibility(View.VISIBLE);
                        holder.text02RightContent02.setVisibility(View.VISIBLE);

                        holder.imageRightContent02.setImageBitmap(getBitmap(products.get(1).getImgId()));

                        Intent j = new Intent(TyMarketActivity.this, ProductDescriptionActivity.class);
                        j.putExtra("id", products.get(1).getId());
                        j.putExtra("type", products.get(1).getType());
                        j.putExtra("location", products.get(1).getLocation());
                        holder.imageRightContent02.setTag(j);

                        holder.text01RightContent02.setText(products.get(1).getTextOne());
                        holder.text02RightContent02.setText(products.get(1).getTextTwo());
                    } else {
                        holder.imageRightContent02.setVisibility(View.GONE);
                        holder.text01RightContent02.setVisibility(View.GONE);
                        holder.text02RightContent02.setVisibility(View.GONE);
                    }
                }
            } else if (FLAG_THREE == flag) {
                holder.content02.setVisibility(View.GONE);
                holder.content03.setVisibility(View.VISIBLE);

                if (productSize > 0) {
                    holder.imageLeftContent03.setImageBitmap(getBitmap(products.get(0).getImgId()));

                    Intent i = new Intent(TyMarketActivity.this, ProductInfoActivity.class);
                    i.putExtra("id", products.get(0).getId());
                    i.putExtra("type", products.get(0).getType());
                    i.putExtra("location", products.get(0).getLocation());
                    holder.imageLeftContent03.setTag(i);

                    holder.text01LeftContent03.setText(products.get(0).getTextOne());
                    holder.text02LeftContent03.setText(products.get(0).getTextTwo());

                    if (productSize > 1) {
                        holder.imageRightContent03.setVisibility(View.VISIBLE);
                        holder.text01RightContent03.setVisibility(View.VISIBLE);
                        holder.text02RightContent03.setVisibility(View.VISIBLE);

                        holder.imageRightContent03.setImageBitmap(getBitmap(products.get(1).getImgId()));

                        Intent j = new Intent(TyMarketActivity.this, ProductInfoActivity.class);
                        j.putExtra("id", products.get(1).getId());
                        j.putExtra("type", products.get(1).getType());
                        j.putExtra("location", products.get(1).getLocation());
                        holder.imageRightContent03.setTag(j);

                        holder.text01RightContent03.setText(products.get(1).getTextOne());
                        holder.text02RightContent03.setText(products.get(1).getTextTwo());
                    } else {
                        holder.imageRightContent03.setVisibility(View.GONE);
                        holder.text01RightContent03.setVisibility(View.GONE);
                        holder.text02RightContent03.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }

    class MyHandler extends Handler {
        private BaseProtocolModel[] models;

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TyMarketActivity.AUTO_REFRESH_GALLERY_VIEW) {
                // The timer keeps firing. This check skips the step while the activity lacks
                // window focus or has fewer than two slides.
                if (TyMarketActivity.this.hasWindowFocus() && TyMarketActivity.this.mGalleryImgs.size() > 1) {
                    TyMarketActivity.this.mGallery.showNext(KeyEvent.KEYCODE_DPAD_RIGHT);
                }

                return;
            }

            this.models = (BaseProtocolModel[]) msg.obj;

            // A null model array, from either phase, shows a toast and changes nothing on screen.
            if (this.models == null) {
                Toast.makeText(TyMarketActivity.this.getApplicationContext(), "抱歉，服务器出问题了，返回空数据！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                switch (msg.what) {
                    case TyMarketActivity.REFRESH_USER_INFO_TEXT: {
                        String name = ((UserInfoModel) this.models[0]).getName();
                        TyMarketActivity.this.mHeaderName.setText(name);
                        OperationsManager.getInstance().setUserName(name);

                        double userRed = ((UserInfoModel) this.models[0]).getRed();
                        OperationsManager.getInstance().setUserRed(userRed + "");

                        String remianRed = TyMarketActivity.this.getString(R.string.remain_red);
                        // This formats the double from the reply, while refreshHeaderBar formats
                        // the cached string stored from that double.
                        remianRed = String.format(remianRed, userRed);
                        TyMarketActivity.this.mHeaderMoney.setText(remianRed);

                        int sum = ((UserInfoModel) this.models[0]).getSum();
                        OperationsManager.getInstance().setCartNum(sum);

                        if (sum > 0) {
                            TyMarketActivity.this.mHeaderCartCount.setVisibility(View.VISIBLE);

                            if (sum <= 9) {
                                TyMarketActivity.this.mHeaderCartCount.setText(sum + "");
                            } else {
                                TyMarketActivity.this.mHeaderCartCount.setText("9+");
                            }
                        } else {
                            TyMarketActivity.this.mHeaderCartCount.setVisibility(View.INVISIBLE);
                        }

                        int todo = ((UserInfoModel) this.models[0]).getTodo();
                        OperationsManager.getInstance().setTodoNum(todo);

                        if (todo > 0) {
                            TyMarketActivity.this.mHeaderTodo.setVisibility(View.VISIBLE);

                            if (todo <= 9) {
                                TyMarketActivity.this.mHeaderTodo.setText(todo + "");
                            } else {
                                TyMarketActivity.this.mHeaderTodo.setText("9+");
                            }
                        } else {
                            TyMarketActivity.this.mHeaderTodo.setVisibility(View.INVISIBLE);
                        }
                    }
                        break;

                    case TyMarketActivity.REFRESH_USER_INFO_IMAGE: {
                        String imgId = ((UserInfoModel) this.models[0]).getImgId();

                        // Only a non-empty image id updates the header icon, the cached photo and
                        // its path.
                        if (!StringUtil.isStringEmpty(imgId)) {
                            Bitmap bitmap = getBitmap(imgId);
                            TyMarketActivity.this.mHeaderIcon.setImageBitmap(bitmap);

                            OperationsManager.getInstance().setUserPhoto(bitmap);
                            OperationsManager.getInstance().setUserPhotoHttpPath(((UserInfoModel) this.models[0])
                                    .getPath());
                        }
                    }
                        break;

                    case TyMarketActivity.REFRESH_RECONMEND_INFO_TEXT: {
                        // The slide list is cleared and rebuilt with one slide per model, in model
                        // order, so the image reply can match slides by index.
                        TyMarketActivity.this.mGalleryImgs.clear();

                        for (int i = 0; i < this.models.length; i++) {
                            RecommendModel recommendModel = (RecommendModel) this.models[i];

                            Intent n = null;

                            int ctype = recommendModel.getCtype();
                            LogUtil.e(TAG, "ctype = " + ctype);
                            // ctype selects the target screen: 1 opens ProductInfoActivity, 2
                            // ProductDescriptionActivity, 3 or 4 CategoryActivity, 5
                            // ProductListActivity with the title as "name", 6 HuanGouActivity with
                            // the title, and 7 NewActivePage with clear-top. Any other value
                            // leaves n null.
                            if (ctype == 1) {
                                n = new Intent(TyMarketActivity.this, ProductInfoActivity.class);
                            } else if (ctype == 2) {
                                n = new Intent(TyMarketActivity.this, ProductDescriptionActivity.class);
                            } else if (ctype == 3 || ctype == 4) {
                                n = new Intent(TyMarketActivity.this, CategoryActivity.class);
                            } else if (ctype == 5) {
                                n = new Intent(TyMarketActivity.this, ProductListActivity.class);
                                n.putExtra("name", recommendModel.getTitle());
                            } else if (ctype == 6) {// 换购
                                n = new Intent(TyMarketActivity.this, HuanGouActivity.class);
                                n.putExtra("name", recommendModel.getTitle());
                            } else if (ctype == 7) {// 当前活动
                                n = new Intent(TyMarketActivity.this, NewActivePage.class);
                                n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            if (n != null) {
                                n.putExtra("ChildType", recommendModel.getCtype());
                                n.putExtra("id", recommendModel.getId());
                                n.putExtra("type", recommendModel.getType());
                                // "1-" plus the slide index marks the gallery position, just as
                                // list products use "2-" plus their product index.
                                n.putExtra("location", "1-" + i);
                            }

                            // Every model adds a slide, even one without an Intent, which keeps
                            // slide indexes aligned with model indexes.
                            TyMarketActivity.this.mGalleryImgs.add(new GalleryItemInfo(n, null, recommendModel
                                    .getText()));

                        }

                        if (TyMarketActivity.this.mGalleryImgs.size() > 0) {
                            String text = TyMarketActivity.this.mGalleryImgs.get(0).getText();
                            // An empty first text hides the tip line. Otherwise the line shows
                            // that text with tag 0, so taps cycle onward from the first slide.
                            if (StringUtil.isStringEmpty(text)) {
                                TyMarketActivity.this.mTipText.setVisibility(View.GONE);
                            } else {
                                TyMarketActivity.this.mTipText.setVisibility(View.VISIBLE);
                                TyMarketActivity.this.mTipText.setText(text);
                                TyMarketActivity.this.mTipText.setTag(0);
                                TyMarketActivity.this.mTipText.requestFocus();
                            }

                            // Picks a start near the middle of the endless range that is a
                            // multiple of the slide count, so slide 0 shows with room to scroll
                            // both ways. With 4 slides: 1073741823 - 1073741823 % 4 = 1073741820.
                            int select = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2)
                                    % TyMarketActivity.this.mGalleryImgs.size();

                            TyMarketActivity.this.mGallery.setSelection(select);
                        }

                        TyMarketActivity.this.mGalleryAdapter.notifyDataSetChanged();
                        TyMarketActivity.this.mListAdapter.notifyDataSetChanged();
                    }
                        break;

                    case TyMarketActivity.REFRESH_RECONMEND_INFO_IMAGE: {
                        for (int i = 0; i < this.models.length; i++) {
                            RecommendModel recommendModel = (RecommendModel) this.models[i];

                            String imgId = recommendModel.getImgId();
                            if (!StringUtil.isStringEmpty(imgId)) {
                                // Image ids are matched by index to the slides that the text reply
                                // built in the same order.
                                GalleryItemInfo galleryItemInfo = TyMarketActivity.this.mGalleryImgs.get(i);
                                if (galleryItemInfo != null) {
                                    galleryItemInfo.setId(imgId);
                                }

                                recommendModel.setImgId(null);
                            }
                        }

                        // The gallery's own background is removed once slide images have arrived.
                        TyMarketActivity.this.mGallery.setBackgroundDrawable(null);

                        TyMarketActivity.this.mGalleryAdapter.notifyDataSetChanged();
                        TyMarketActivity.this.mListAdapter.notifyDataSetChanged();
                    }
                        break;

                    case TyMarketActivity.REFRESH_RECONMEND_PAGER_INFO_TEXT: {
                        // Both totals are re-read on every page reply, so the footer check and the
                        // scroll check use the latest counts.
                        TyMarketActivity.this.mTotal01 = ((RecommendPageModel) this.models[0]).getTotal1();
                        TyMarketActivity.this.mTotal02 = ((RecommendPageModel) this.models[0]).getTotal2();

                        // The request code indexes mDataRecords to find where this reply's first
                        // product goes. The first page gives 0, and a later page gives the row
                        // count times two when it was requested.
                        TyMarketActivity.this.mOldSize = mDataRecords.get(msg.arg1);

                        RecommendInfo[] recommenInfos = ((RecommendPageModel) this.models[0]).getRecommendInfos();

                        // One row per pair of products, rounding up: 5 products need 5 / 2 + 5 % 2
                        // = 3 rows.
                        for (int i = 0; i < (recommenInfos.length / 2) + recommenInfos.length % 2; i++) {
                            // Rows get FLAG_TWO while they still hold products below mTotal01. For
                            // example, with offset 0 and mTotal01 = 4, the limit is 4 / 2 + 0 = 2,
                            // so rows 0 and 1 use layout two and row 2 uses layout three.
                            if (i < (mTotal01 - mOldSize) / 2 + (mTotal01 - mOldSize) % 2
                                    && mOldSize < TyMarketActivity.this.mTotal01) {
                                TyMarketActivity.this.mItemInfo = new ItemInfo(FLAG_TWO);
                            } else {
                                TyMarketActivity.this.mItemInfo = new ItemInfo(FLAG_THREE);
                            }

                            // On the first page the first two new rows overwrite the placeholders
                            // from initContent, and any others are appended. Later pages always
                            // append.
                            if (i < LOAD_DURATION / 2 && mOldSize <= 0) {
                                TyMarketActivity.this.mListItems.set(i, mItemInfo);
                            } else {
                                TyMarketActivity.this.mListItems.add(mItemInfo);
                            }
                        }

                        // Places each product at row (offset + i) / 2, slot (offset + i) % 2. For
                        // example, offset 6 with 5 products fills rows 3, 3, 4, 4 and 5 at slots
                        // 0, 1, 0, 1 and 0, with locations "2-6" to "2-10".
                        for (int i = 0; i < recommenInfos.length; i++) {
                            TyMarketActivity.this.mProductInfo = new ProductInfo();
                            mProductInfo.setId(recommenInfos[i].getId());
                            mProductInfo.setType(recommenInfos[i].getType());
                            mProductInfo.setLocation("2-" + (mOldSize + i));
                            mProductInfo.setTextOne(recommenInfos[i].getTitle());
                            mProductInfo.setTextTwo("￥" + recommenInfos[i].getPrice());

                            mListItems.get((mOldSize + i) / 2).addProductInfo((mOldSize + i) % 2,
                                    TyMarketActivity.this.mProductInfo);
                        }

                        // The footer stays visible while the slots fall short of both totals. For
                        // example, 6 rows give 12 slots; against totals of 8 and 4 the footer
                        // hides, and against 8 and 6 it stays.
                        if (TyMarketActivity.this.mListItems.size() * 2 < TyMarketActivity.this.mTotal01
                                + TyMarketActivity.this.mTotal02) {
                            TyMarketActivity.this.mFooterContent.setVisibility(View.VISIBLE);
                        } else {
                            TyMarketActivity.this.mFooterContent.setVisibility(View.GONE);
                        }

                        TyMarketActivity.this.mListAdapter.notifyDataSetChanged();
                        // Clearing the flag here lets the next stop at the end of the list request
                        // another page.
                        TyMarketActivity.this.isRequesting = false;
                    }
                        break;

                    case TyMarketActivity.REFRESH_RECONMEND_PAGER_INFO_IMAGE: {
                        RecommendInfo[] recommenInfos = ((RecommendPageModel) this.models[0]).getRecommendInfos();
                        // Uses the same offset lookup and row/slot mapping as the text reply, so
                        // the text reply for this request must already have created these rows.
                        TyMarketActivity.this.mOldSize = mDataRecords.get(msg.arg1);

                        for (int i = 0; i < recommenInfos.length; i++) {
                            String imgId = recommenInfos[i].getImgId();

                            if (!StringUtil.isStringEmpty(imgId)) {
                                mListItems.get((mOldSize + i) / 2).getProductInfos().get((mOldSize + i) % 2)
                                        .setImgId(imgId);

                                recommenInfos[i].setImgId(null);
                            }
                        }

                        TyMarketActivity.this.mListAdapter.notifyDataSetChanged();
                    }
                        break;
                }
            }
        }
    }

    /**
     * run() executes on the Timer's thread, so it posts a message to a main-looper handler instead
     * of touching the gallery directly.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            TyMarketActivity.this.handler = new MyHandler(TyMarketActivity.this.getMainLooper());
            Message message = TyMarketActivity.this.handler.obtainMessage();

            message.what = TyMarketActivity.AUTO_REFRESH_GALLERY_VIEW;

            TyMarketActivity.this.handler.sendMessage(message);
        }
    }

    private void autoPlayGallery() {
        this.mTimer = new Timer();

        // Waits 7000 ms before the first tick and 7000 ms between later ticks.
        this.mTimer.schedule(new MyTimerTask(), 7000L, 7000L);
    }
}
