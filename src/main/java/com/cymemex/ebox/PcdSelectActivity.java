/*
 * Lets the user pick a province, a city and optionally a district from an address tree bundled as
 * JSON, then posts the choice on the EventBus as three strings under TAG_PCD_SELECTED and
 * finishes. loadData builds the tree once: it links parent pointers and, unless the screen is
 * limited to one city, adds a hot-city group at the front. The left list (main) and the right list
 * (kid) then walk that tree, while province, city and districk hold the current path and
 * updateRoute copies it into three breadcrumb views. Typing two or more characters searches the
 * tree and swaps the browsing panes for a result list; a click there fills the same path and
 * commits at once.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.xintent.XIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.data.AddressItemBase;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 选择行政区划
 */
public class PcdSelectActivity extends IBaseActivity {
    /**
     * Event tag under which commit posts the String[3] of province, city and district names.
     */
    public static final String TAG_PCD_SELECTED = "tag_pcd_selected";
    /**
     * Id of the made-up hot-city group. search does not go into it, trimTail keeps its name, and
     * commit uses it to look up the city's real province.
     */
    private static final int HOT_CITY_PARENT = -1;

    Context context;

    EditText key;
    ListView search;

    View routeLayout;
    View chooseLayout;

    ListView main;
    ListView kid;
    /**
     * Root of the address tree from loadData; the route[0] breadcrumb and getHotCityProvince
     * always start from here, whatever main currently shows.
     */
    List<AddressItem> list;

    /**
     * Breadcrumb views for province, city and district, filled by updateRouteView; only the first
     * two get click listeners.
     */
    TextView route[] = new TextView[3];

    /**
     * True while main lists the top level (provinces and the hot group); false after drilling into
     * a province, when main lists its cities. updateMainView uses it to decide whether a click
     * sets the province or the city.
     */
    boolean topLevel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_select_layout);

        key = (EditText) findViewById(R.id.editText);
        key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText in updateDefaultSelectedItem, so a
                // passed-in city is searched right away.
                search(s.toString());
            }
        });

        search = (ListView) findViewById(R.id.listview);
        search.setVisibility(View.GONE);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RearchResult r = (RearchResult) parent.getAdapter().getItem(position);
                // A city result clears the district, and a district result takes its parent as the
                // city. Either way province is the city's real parent and never the hot group.
                if (isCity(r.address)) {
                    city = r.address;
                    districk = null;
                } else {
                    districk = r.address;
                    city = districk.parent;
                }
                province = city.parent;

                // commit does not use its View argument, so null is passed.
                commit(null);
            }
        });

        routeLayout = findViewById(R.id.routeLayout);
        chooseLayout = findViewById(R.id.chooseLayout);

        main = (ListView) findViewById(R.id.listviewMain);
        final PinnedSectionListView pinned = (PinnedSectionListView) main;
        pinned.setShadowVisible(false);
        list = loadData();
        main.setAdapter(new MainAdapter(list));
        main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateMainView(position);
            }
        });

        kid = (ListView) findViewById(R.id.listviewKid);
        kid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressItem a = (AddressItem) parent.getAdapter().getItem(position);
                // A leaf is a final choice: it is checked and stored as city or district by its
                // depth. An item with children is drilled into: main takes the list kid just
                // showed (the province's cities), kid takes the item's districts, and the item
                // becomes the city.
                if (a.child == null || a.child.isEmpty()) {
                    kid.setItemChecked(position, true);
                    if (isCity(a))
                        city = a;
                    else
                        districk = a;
                } else {
                    topLevel = false;
                    // The list kid showed becomes main, so the clicked position also points at the
                    // same item in the new main list.
                    main.setAdapter(new MainAdapter(((KidAdapter) parent.getAdapter()).getDatas()));
                    main.setItemChecked(position, true);

                    kid.setAdapter(new KidAdapter(a.child));
                    city = a;
                    districk = null;
                }

                updateRoute();
            }
        });

        initRouteLayout();

        updateDefaultSelectedItem();
    }

    /**
     * Fills the search box from a passed AddressItemBase's city, minus a trailing 市, so the
     * TextWatcher searches for it. It then selects the first top-level row, which is the hot group
     * when one was added.
     */
    void updateDefaultSelectedItem() {
        AddressItemBase obj = XIntent.readSerializableExtra(this, AddressItemBase.class);
        if (obj != null && obj.city != null) {
            String c = obj.city;
            if (c.endsWith("市"))
                c = c.substring(0, c.length() - 1);
            key.setText(c);
            key.setSelection(c.length());
        }
        updateMainView(0);
    }

    /**
     * initParent must run before initHotCity, because search skips items with no parent. When the
     * Boolean extra is true the tree is cut down to the 四川 province and its 成都 city, and no hot
     * group is added.
     */
    List<AddressItem> loadData() {
        String data = Helper.readFile(context, R.raw.province_city_district, true);
        Gson gson = new Gson();
        List<AddressItem> province = gson.fromJson(data, new TypeToken<List<AddressItem>>() {
        }.getType());

        boolean mine = XIntent.readSerializableExtra(this, Boolean.class, false);
        if (mine) {
            keepOnly(province, "四川");
            keepOnly(province.get(0).child, "成都");
        }

        initParent(province, null);
        if (!mine)
            initHotCity(province, "成都,广州,杭州,上海,北京,深圳,苏州,资阳,重庆,嘉兴,东莞".split(","));

        trimTail(province);

        return province;
    }

    /**
     * 只保留一个元素
     *
     * @param list
     * @param name
     */
    void keepOnly(List<AddressItem> list, String name) {
        // Matches by substring and keeps the first hit; if nothing matches, the list is left
        // unchanged.
        for (AddressItem item : list) {
            if (item.name.contains(name)) {
                list.clear();
                list.add(item);
                return;
            }
        }
    }

    /**
     * 热门城市
     *
     * @param full
     * @param cities
     */
    void initHotCity(List<AddressItem> full, String... cities) {
        // One name can add several items, since search matches substrings at every level below the
        // top. The items collected are the same objects as in the tree and keep their real
        // parents.
        List<AddressItem> hot = new ArrayList<>();
        for (String c : cities) {
            search(full, c, hot);
        }

        if (!hot.isEmpty()) {
            //剔除没有区县的城市
            for (int i = 0; i < hot.size(); i++) {
                AddressItem aa = hot.get(i);
                if (aa.child == null || aa.child.isEmpty()) {
                    hot.remove(aa);
                    --i;
                }
            }

            AddressItem a = new AddressItem();
            a.name = "热门城市";
            a.id = HOT_CITY_PARENT;
            a.child = hot;
            // Put at index 0 so it is the first row of main and the default selection.
            full.add(0, a);
        }
    }

    /**
     * 去掉'省','市'
     *
     * @param list
     */
    void trimTail(List<AddressItem> list) {
        // For example 四川省 becomes 四川. Hot-group children are the same objects as the cities under
        // their provinces, so each one is reached twice but is one object.
        for (AddressItem item : list) {
            if (item.id != HOT_CITY_PARENT) {
                if (item.name.endsWith("省") || item.name.endsWith("市"))
                    item.name = item.name.substring(0, item.name.length() - 1);
            }
            if (item.child != null && !item.child.isEmpty())
                trimTail(item.child);
        }
    }

    /**
     * 逐级添加父级指针
     *
     * @param list
     */
    void initParent(List<AddressItem> list, AddressItem parent) {
        // Top-level items get a null parent, which isCity and search rely on to tell the levels
        // apart.
        for (AddressItem item : list) {
            item.parent = parent;
            if (item.child != null && !item.child.isEmpty())
                initParent(item.child, item);
        }
    }

    /**
     * 根据关键字实时搜索
     * <ul>
     * <li>如果没搜到，显示干线选择界面</li>
     * <li>如果搜到了，显示搜索结果</li>
     * </ul>
     *
     * @param key
     */
    void search(String key) {
        // Fewer than two characters leaves range empty, which shows the browsing panes again. A
        // matched leaf gives one result, while a matched item with children gives one result per
        // child, so typing a city name lists its districts instead of the city.
        List<AddressItem> range = new ArrayList<>();
        if (key.length() >= 2) {
            search(list, key, range);
            if (!range.isEmpty()) {
                List<RearchResult> result = new ArrayList<>();
                for (int i = 0; i < range.size(); i++) {
                    AddressItem ai = range.get(i);
                    if (ai.child == null || ai.child.isEmpty()) {
                        result.add(new RearchResult(ai));
                    } else {
                        for (AddressItem aii : ai.child) {
                            result.add(new RearchResult(aii));
                        }
                    }
                }
                this.search.setAdapter(new SearchResultAdapter(context, result));
            }
        }

        // Any match hides the browsing panes and shows the result list; no match does the reverse.
        search.setVisibility(range.isEmpty() ? View.GONE : View.VISIBLE);
        routeLayout.setVisibility(range.isEmpty() ? View.VISIBLE : View.GONE);
        chooseLayout.setVisibility(range.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Depth-first substring match. Top-level items never match because their parent is null, and
     * the hot group is never entered, so each tree item is reported at most once.
     */
    void search(List<AddressItem> list, String key, List<AddressItem> result) {
        for (AddressItem item : list) {
            if (item.parent != null && item.name.contains(key))
                result.add(item);

            if (item.id != HOT_CITY_PARENT && item.child != null && !item.child.isEmpty())
                search(item.child, key, result);
        }
    }

    /**
     * Current selection path; province may be the hot-city group, and city or districk stays null
     * until that level is chosen.
     */
    AddressItem province;
    AddressItem city;
    AddressItem districk;

    /**
     * Checks row pos of main and shows its children in kid; IBaseAdapter treats a null child list
     * as empty. At the top level the row becomes the province and clears city and district; after
     * drilling in it becomes the city and clears the district.
     */
    void updateMainView(int pos) {
        main.setItemChecked(pos, true);
        AddressItem item = (AddressItem) main.getAdapter().getItem(pos);
        kid.setAdapter(new KidAdapter(item.child));
        if (topLevel) {
            province = item;
            city = districk = null;
        } else {
            districk = null;
            city = item;
        }
        updateRoute();
    }

    /**
     * route[0] goes back to the top level and reselects the current province by identity, which
     * rebuilds kid from it. route[1] only clears a chosen district and unchecks its row.
     */
    void initRouteLayout() {
        route[0] = (TextView) findViewById(R.id.textViewA);
        route[1] = (TextView) findViewById(R.id.textViewB);
        route[2] = (TextView) findViewById(R.id.textViewC);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(route[0])) {
                    topLevel = true;
                    main.setAdapter(new MainAdapter(list));

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(province)) {
                            updateMainView(i);
                            break;
                        }
                    }
                } else if (v.equals(route[1])) {
                    if (districk == null)
                        return;

                    kid.setItemChecked(kid.getCheckedItemPosition(), false);
                    districk = null;
                    updateRoute();
                }
            }
        };

        route[0].setOnClickListener(l);
        route[1].setOnClickListener(l);
    }

    void updateRoute() {
        updateRouteView(province, city, districk);
    }

    /**
     * A set item shows a trailing > when the next one is also set, and a null item blanks its
     * view. For example, province P with city C and no district gives "P>", "C" and "".
     */
    void updateRouteView(AddressItem... items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                if (i + 1 < items.length && items[i + 1] != null)
                    route[i].setText(items[i].name + ">");
                else
                    route[i].setText(items[i].name);
            } else
                route[i].setText("");
        }
    }

    /**
     * Does nothing while only a province, or a city that has districts, is chosen; a city without
     * districts commits with an empty district. When the province is the hot group, its name is
     * replaced by the city's real province from getHotCityProvince.
     */
    public void commit(View v) {
        String[] result = new String[3];

        if (districk == null) { //选的是地级市
            if (city == null || (city.child != null && !city.child.isEmpty()))
                return;
            result[2] = "";
            result[1] = city.name;
            result[0] = province.name;
        } else {
            result[2] = districk.name;
            result[1] = city.name;
            result[0] = province.name;
        }

        //热门城市的主界面选择没有，要特殊对待
        if (province.id == HOT_CITY_PARENT)
            result[0] = getHotCityProvince(city);

        // The array holds province, city and district in that order.
        EventBus.getDefault().post(result, TAG_PCD_SELECTED);

        Helper.setInputMethod(this);
        finish();
    }

    /**
     * 热门城市的省份信息
     *
     * @param hotCity
     * @return
     */
    String getHotCityProvince(AddressItem hotCity) {
        // Searches the full tree by the hot city's name and returns the parent name of the match
        // with the same id, or null if none matches. Since search never enters the hot group, the
        // match is the item under its real province.
        String ret = null;
        List<AddressItem> range = new ArrayList<>();
        search(list, hotCity.name, range);
        for (AddressItem item : range) {
            if (item.id == hotCity.id) {
                ret = item.parent.name;
                break;
            }
        }
        return ret;
    }

    /**
     * A city is a second-level item whose parent is a province with no parent. Hot-group children
     * also pass, because their parent pointers lead to their real provinces.
     */
    boolean isCity(AddressItem item) {
        return item.parent != null && item.parent.parent == null;
    }

    /**
     * Base for the three list adapters. It holds the list, treats a null list as empty, always
     * reports item id 0 and passes its inflater to the subclass's getView.
     */
    public abstract class IBaseAdapter<T> extends BaseAdapter {
        private List<T> list;
        private LayoutInflater inflater;

        IBaseAdapter(Context context, List<T> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        List<T> getDatas() {
            return list;
        }

        @Override
        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getView(inflater, position, convertView, parent);
        }

        public abstract View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);
    }

    /**
     * Node of the address tree; parent is filled in by initParent after parsing.
     */
    class AddressItem {
        public int id;
        public int pid;
        public String name;
        List<AddressItem> child;
        AddressItem parent;
    }

    /**
     * 搜索结果
     */
    class RearchResult {
        AddressItem address;
        String label;

        RearchResult(AddressItem a) {
            address = a;
            // The label is built once, when the result is created.
            label = getContent(a);
        }

        String getContent(AddressItem item) {
            return getContent(item, new StringBuilder());
        }

        /**
         * Walks up the parent chain, inserting each name plus two spaces at the front, so district
         * D under city C under province P gives "P  C  D  ".
         */
        String getContent(AddressItem item, StringBuilder result) {
            String ret;
            if (item != null) {
                result.insert(0, item.name + "  ");
                ret = getContent(item.parent, result);
            } else
                ret = result.toString();

            return ret;
        }
    }

    private class KidAdapter extends IBaseAdapter<AddressItem> {
        KidAdapter(List<AddressItem> list) {
            super(context, list);
        }

        @Override
        public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.address_select_kid_item, parent, false);

            TextView t = (TextView) convertView.findViewById(R.id.textView);
            t.setText(getItem(position).name);
            return convertView;
        }
    }

    private class MainAdapter extends IBaseAdapter<AddressItem> implements PinnedSectionListView.PinnedSectionListAdapter {
        final int PINNED_VIEW_TYPE = 1;

        MainAdapter(List<AddressItem> list) {
            super(context, list);
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == PINNED_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports one view type, so this gives two: 0 for ordinary rows and 1 for
            // the checked row.
            return super.getViewTypeCount() + PINNED_VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the checked row gets the pinned type, so it is the row PinnedSectionListView
            // can pin.
            return main.isItemChecked(position) ? PINNED_VIEW_TYPE : super.getItemViewType(position);
        }

        @Override
        public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.address_select_main_item, parent, false);

            // The background is set on every bind because a recycled view may still show the other
            // state.
            convertView.setBackgroundResource(main.isItemChecked(position) ? R.drawable.main_item_bg_checked : R.drawable.main_item_bg_normal);
            TextView t = (TextView) convertView.findViewById(R.id.textView);
            t.setText(getItem(position).name);
            return convertView;
        }
    }

    private class SearchResultAdapter extends IBaseAdapter<RearchResult> {
        SearchResultAdapter(Context context, List<RearchResult> list) {
            super(context, list);
        }

        @Override
        public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.address_select_search_item, parent, false);

            // The root of the search item layout is itself the TextView.
            TextView t = (TextView) convertView;
            t.setText(getItem(position).label);
            return convertView;
        }
    }
}
