/*
 * Connects an autocomplete text field to the AMap search services: typing requests input tips that
 * fill the field's dropdown, and picking a tip runs a keyword POI search in the configured city.
 * Search results come back asynchronously to onPoiSearched, which turns each PoiItem into a
 * SearchPoiInfo and hands the list to the registered PoiSearchResultListener. A single result list
 * and a single progress dialog are reused across searches, and the clear button empties that list
 * and notifies the same listener. setTextWatcher must run first, since it registers the listeners
 * and stores the views that the callbacks use. Failed service calls are reported as toasts through
 * showError.
 */
package cn.lorlemex.xwatch.map.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.BaseMapFragment;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.SearchPoiInfo;
import cn.lorlemex.xwatch.util.InputBoardUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiHelper implements TextWatcher, Inputtips.InputtipsListener,
        PoiSearch.OnPoiSearchListener {
    /**
     * Stored by the constructor but not read anywhere in this class.
     */
    private AMap mMap;
    private AutoCompleteTextView mTVPoiTips;
    private LinearLayout mIpClear;
    /**
     * Kept so that onPoiSearched can ignore a response whose query is not the most recent one.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private ProgressDialog progressDialog;
    /**
     * Set before the progress dialog is shown, because the dialog message includes it.
     */
    private String keyWord;
    private List<PoiItem> poiItems;// poi数据
    private PoiSearchResultListener poiSearchResultListener;
    /**
     * Created lazily on the first search result and then cleared and refilled, so every callback
     * receives this same list instance.
     */
    private List<SearchPoiInfo> searchPoiInfoList;
    private BaseMapFragment mFragment;
    private Context mContext;
    private String cityName;

    public PoiHelper(BaseMapFragment fragment, AMap map, String cityName) {
        this.mMap = map;
        // The context is taken once here and is later used for the dialog, both search requests
        // and the tips adapter.
        this.mContext = fragment.getContext();
        this.cityName = cityName;
        // An empty or null city name is replaced with a fixed default city, so both search types
        // always have a city to scope to.
        if (TextUtils.isEmpty(cityName)) {
            this.cityName = "北京";
        }
    }

    public void setTextWatcher(AutoCompleteTextView textView, LinearLayout ipClear) {
        // When textView is non-null, ipClear must also be non-null, because its click listener is
        // set without a check and afterTextChanged later toggles its visibility.
        if (textView != null) {
            this.mTVPoiTips = textView;
            this.mIpClear = ipClear;
            mTVPoiTips.addTextChangedListener(this);// 添加文本输入框监听事件
            mTVPoiTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The clicked row is the TextView inflated by the tips adapter, so its text is
                    // the chosen tip's name, and that name becomes the search keyword.
                    if (view != null && view instanceof TextView) {
                        CharSequence text = ((TextView) view).getText();
                        if (!TextUtils.isEmpty(text)) {
                            // 执行搜索
                            doSearchQuery(text.toString());
                            // 隐藏软键盘
                            InputBoardUtil.hideInputBoard(mTVPoiTips);
                        }
                    }
                }
            });

            mIpClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text also triggers afterTextChanged, which hides this clear
                    // button again.
                    mTVPoiTips.setText("");
                    if (searchPoiInfoList != null) {
                        searchPoiInfoList.clear();
                    }

                    // If no search has finished yet, the list is still null, and the listener
                    // receives null rather than an empty list.
                    if (poiSearchResultListener != null) {
                        poiSearchResultListener.onGetSearchResult(searchPoiInfoList);
                    }
                }
            });
        }
    }

    public void setPoiSearchResultListener(PoiSearchResultListener poiSearchResultListener) {
        this.poiSearchResultListener = poiSearchResultListener;
    }

    /**
     * Poi搜索按关键字搜索
     */
    protected void doSearchQuery(String keyWord) {
        this.keyWord = keyWord;
        // keyWord is assigned first so that the dialog message shows the new keyword rather than
        // the previous one.
        showProgressDialog();// 显示进度框
        query = new PoiSearch.Query(keyWord, "", cityName);// 第一个参数表示搜索字符串
        // With a page size of 10 and page 0, a search yields at most 10 items, all from the first
        // page, and no later page is requested.
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // A new PoiSearch is built for each keyword, and its result arrives asynchronously in
        // onPoiSearched on this object.
        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 显示Toast
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        // For two suggested cities, the toast text is the header line followed by two lines, each
        // holding a name, a city code and an ad code.
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtil.shortToast(infomation);
    }

    private void showProgressDialog() {
        // The dialog is created once and reused, so each call only refreshes its settings and
        // message before showing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Because it is not cancelable, the dialog stays up until onPoiSearched dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在搜索:\n" + keyWord);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        String newText = s.toString().trim();
        // Trimming means that whitespace-only input counts as empty and hides the clear button.
        if (!TextUtils.isEmpty(newText)) {
            mIpClear.setVisibility(View.VISIBLE);
        } else {
            mIpClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Each non-blank change sends its own asynchronous tips request, and every response
        // replaces the dropdown adapter in onGetInputtips.
        String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, cityName);
            Inputtips inputTips = new Inputtips(mContext, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    /**
     * POI搜索结果回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is dismissed before any result checks, so it also closes on errors and on
        // responses that are ignored.
        dismissProgressDialog();// 隐藏对话框
        if (searchPoiInfoList == null) {
            searchPoiInfoList = new ArrayList<SearchPoiInfo>();
        } else {
            searchPoiInfoList.clear();
        }

        // Anything other than success is reported through showError, and the list stays empty.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A response for an older query is skipped without a toast, and the listener then
                // receives the emptied list.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = result
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    // Items take priority; suggested cities are shown only when the page has no
                    // items, and a generic no-result toast is shown when both are empty.
                    if (poiItems != null && poiItems.size() > 0) {
                        for (PoiItem poiItem : poiItems) {
                            // Each item is mapped to its title, its snippet and a position
                            // converted by LatLngConvertUtil.
                            SearchPoiInfo searchPoiInfo = new SearchPoiInfo(poiItem.getTitle(),
                                    poiItem.getSnippet(), LatLngConvertUtil
                                    .getLatLng(poiItem.getLatLonPoint()));
                            searchPoiInfoList.add(searchPoiInfo);
                        }

                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        ToastUtil.shortToast(R.string.no_result_poi_search);
                    }
                }
            } else {
                ToastUtil.shortToast(R.string.no_result_poi_search);
            }
        } else {
            showError(mContext, rCode);
        }

        // The listener is called on every path, including errors, so the UI always sees the
        // current (possibly empty) list.
        if (poiSearchResultListener != null) {
            poiSearchResultListener.onGetSearchResult(searchPoiInfoList);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // A success code with no text view bound also falls through to showError, which shows its
        // generic failure toast for that code.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && mTVPoiTips != null) {// 正确返回
            List<String> listString = new ArrayList<>();
            // Only the tip names are kept; the tip positions are not used here.
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<>(
                    mContext, R.layout.item_poi_tips, listString);
            mTVPoiTips.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        } else {
            showError(mContext, rCode);
        }
    }

    private void showError(Context context, int rCode) {
        try {
            // Each known code throws an AMapException carrying a description, and the catch below
            // shows that message as a long toast. For example, 1002 ends up showing its key error
            // message.
            switch (rCode) {

                case 1001:
                    throw new AMapException("用户签名未通过");
                case 1002:
                    throw new AMapException("用户key不正确或过期");
                case 1003:
                    throw new AMapException("请求服务不存在");
                case 1004:
                    throw new AMapException("访问已超出日访问量");
                case 1005:
                    throw new AMapException("用户访问过于频繁");
                case 1006:
                    throw new AMapException("用户IP无效");
                case 1007:
                    throw new AMapException("用户域名无效");
                case 1008:
                    throw new AMapException("用户MD5安全码未通过");
                case 1009:
                    throw new AMapException("请求key与绑定平台不符");
                case 1010:
                    throw new AMapException("IP访问超限");
                case 1011:
                    throw new AMapException("服务不支持https请求");
                case 1012:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case 1013:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");
                case 1100:
                    throw new AMapException("请求服务响应错误");
                case 1101:
                    throw new AMapException("引擎返回数据异常");
                case 1102:
                    throw new AMapException("服务端请求链接超时");
                case 1103:
                    throw new AMapException("读取服务结果超时");
                case 1200:
                    throw new AMapException("请求参数非法");
                case 1201:
                    throw new AMapException("缺少必填参数");
                case 1202:
                    throw new AMapException("请求协议非法");
                case 1203:
                    throw new AMapException("其他未知错误");
                case 1800:
                    throw new AMapException("没有对应的错误");
                case 1801:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case 1802:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case 1803:
                    throw new AMapException("url异常 - MalformedURLException");
                case 1804:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case 1806:
                    throw new AMapException("http或socket连接失败 - ConnectionException");
                case 1900:
                    throw new AMapException("未知错误");
                case 1901:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case 1902:
                    throw new AMapException("IO 操作异常 - IOException");
                case 1903:
                    throw new AMapException("空指针异常 - NullPointException");
                case 2000:
                    throw new AMapException("tableID格式不正确不存在");
                case 2001:
                    throw new AMapException("ID不存在");
                case 2002:
                    throw new AMapException("服务器维护中");
                case 2003:
                    throw new AMapException("key对应的tableID不存在");
                case 2100:
                    throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
                case 2101:
                    throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
                case 2200:
                    throw new AMapException("已开启自动上传");
                case 2201:
                    throw new AMapException("USERID非法");
                case 2202:
                    throw new AMapException("NearbyInfo对象为空");
                case 2203:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case 2204:
                    throw new AMapException("Point为空，或与前次上传的相同");
                case 3000:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case 3001:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case 3002:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case 3003:
                    throw new AMapException("起点终点距离过长");
                case 4000:
                    throw new AMapException("短串分享认证失败");
                case 4001:
                    throw new AMapException("短串请求失败");

                // Codes without a case, such as 9999, show the failure prefix followed by the raw
                // code, for example "查询失败：9999".
                default:
                    Toast.makeText(context, "查询失败：" + rCode, Toast.LENGTH_LONG).show();
                    break;

            }

        } catch (Exception excep) {
            Toast.makeText(context, excep.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback that receives the converted results after every search and after the field is
     * cleared; the list it gets is reused and cleared by the next search, and it may be null after
     * a clear.
     */
    public interface PoiSearchResultListener {
        void onGetSearchResult(List<SearchPoiInfo> searchPoiInfoList);
    }

}
