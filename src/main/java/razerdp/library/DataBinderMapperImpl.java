/*
 * Picks the binding class for a root view of this module's two menu-item layouts and converts
 * between tag strings, layout ids and bindable-variable ids. getDataBinder first maps the public
 * layout resource id to a small internal constant. It then checks the root view's tag string
 * before building ItemMenuPopupBindingImpl or ItemMenuPopupHBindingImpl. Unknown layouts yield
 * null or 0, and collectDependencies returns two further mappers for layouts this one does not
 * know.
 */
package razerdp.library;

import com.sina.VDisk.R;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import razerdp.library.databinding.ItemMenuPopupBindingImpl;
import razerdp.library.databinding.ItemMenuPopupHBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMMENUPOPUP = 1;

  private static final int LAYOUT_ITEMMENUPOPUPH = 2;

  /**
   * Keys are layout resource ids and values are the internal constants 1 and 2; SparseIntArray.get
   * returns 0 for an absent key, which is why both constants are positive.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_menu_popup, LAYOUT_ITEMMENUPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_menu_popup_h, LAYOUT_ITEMMENUPOPUPH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of this mapper's two, so null is returned and the caller
    // can ask another mapper.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_ITEMMENUPOPUP: {
          // The tag must match exactly the string also stored in InnerLayoutIdLookup; a view of a
          // known layout with a different tag throws IllegalArgumentException instead of returning
          // null.
          if ("layout/item_menu_popup_0".equals(tag)) {
            return new ItemMenuPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_menu_popup is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMMENUPOPUPH: {
          if ("layout/item_menu_popup_h_0".equals(tag)) {
            return new ItemMenuPopupHBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_menu_popup_h is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup; for a known layout the first view must
    // carry a tag, otherwise a RuntimeException is thrown.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Maps a tag such as "layout/item_menu_popup_0" back to its layout resource id; unknown tags
    // give 0 instead of throwing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.sina.mail.lib.common.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 holds "_all"; 1 to 4 name the four bindable variables used by the two item bindings.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "clickEvent");
      sKeys.put(2, "item");
      sKeys.put(3, "selectTint");
      sKeys.put(4, "selected");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/item_menu_popup_0", R.layout.item_menu_popup);
      sKeys.put("layout/item_menu_popup_h_0", R.layout.item_menu_popup_h);
    }
  }
}
