/*
 * Models a hot-file category with an id, name, parent id, display order and a child list.
 * Instances come from a JSON object, a JSON array, a ShareCategory, a copy or a name/id pair.
 * String constants hold category ids for books and apps and a list of ids named for skipping.
 */
package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门文件类别，资料，模版都使用此类
 */
public class HotFileCategory extends BaseInfo implements Serializable {
    private static final long serialVersionUID = 2635993366588149308L;
    public String id;
    public String name;
    public int pid;
    public int displayOrder;
    /**
     * Starts empty. None of the builders in this class add to it.
     */
    public ArrayList<HotFileCategory> childCates = new ArrayList<HotFileCategory>();
    public final static String[] SKIP_CATE_IDS = new String[] {"36", "23", "apps"};
    public final static String CATEGOTY_BOOK_ID = "23";
    public final static String CATEGOTY_APP_ID = "36";


    /**
     * Copies id, name, pid and displayOrder; the copy gets its own new empty childCates.
     */
    public HotFileCategory(HotFileCategory hotcategory) {
        super();
        this.id = hotcategory.id;
        this.name = hotcategory.name;
        this.pid = hotcategory.pid;
        this.displayOrder = hotcategory.displayOrder;

    }

    public HotFileCategory(String name, String id) {
        super();
        this.name = name;
        this.id = id;
    }

    public HotFileCategory() {
    }

    public static BaseInfo create(JSONObject jobj) throws JSONException {
        return create_2(jobj);
    }

    public static HotFileCategory create_2(JSONObject jobj) throws JSONException {
        HotFileCategory category = new HotFileCategory();
        // The id arrives as a JSON int and is stored as its decimal string, so 23 becomes "23",
        // the same form as CATEGOTY_BOOK_ID.
        category.id = jobj.getInt("id") + "";
        category.name = jobj.getString("name");
        category.pid = jobj.getInt("pid");
        category.displayOrder = jobj.getInt("displayorder");
        return category;
    }

    /**
     * Uses the same field mapping as create_2 for each array element in order. A missing key
     * throws, and no partial list is returned.
     */
    public static List<HotFileCategory> create(JSONArray list) throws JSONException {

        List<HotFileCategory> categories = new ArrayList<HotFileCategory>();
        for (int i = 0; i < list.length(); i++) {
            HotFileCategory category = new HotFileCategory();
            JSONObject jobj = list.getJSONObject(i);

            category.id = jobj.getInt("id") + "";
            category.name = jobj.getString("name");
            category.pid = jobj.getInt("pid");
            category.displayOrder = jobj.getInt("displayorder");
            categories.add(category);
        }

        return categories;
    }

    public static HotFileCategory valueOf(VDiskAPI.ShareCategory shareCate) {
        HotFileCategory category = new HotFileCategory();
        category.id = shareCate.category_id;
        category.name = shareCate.category_name;
        // category_pid and displayorder go through Integer.valueOf and are unboxed into the int
        // fields.
        category.pid = Integer.valueOf(shareCate.category_pid);
        category.displayOrder = Integer.valueOf(shareCate.displayorder);
        return category;
    }

}
