package org.dordevex.dark;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.HiddenCategory;

/**
 * A checkbox per live category; unchecked means hidden (hidden_categories), as the "Hide
 * Category" setting does.
 */
public class ActivityManageCategory extends BaseActivity {
    protected MediaDao dao;
    protected List<Integer> ids = new ArrayList<>();
    protected List<String> names = new ArrayList<>();

    /**
     * Fills ids and names with every category and returns the ids of the hidden ones.
     */
    protected List<Integer> loadCategories() {
        for (Category category : dao.getCategoryList()) {
            ids.add(category.getCategoryId());
            names.add(category.getCategoryName());
        }
        return dao.getHiddenCategoryIds();
    }

    protected void setShown(int categoryId, boolean shown) {
        if (shown) {
            dao.deleteHiddenCategory(categoryId);
        } else {
            HiddenCategory hiddenCategory = new HiddenCategory();
            hiddenCategory.setCategoryId(categoryId);
            dao.insertHiddenCategory(hiddenCategory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = DatabaseFactory.getMediaDao(getApplicationContext());
        List<Integer> hidden = loadCategories();

        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < ids.size(); i++)
            list.setItemChecked(i, !hidden.contains(ids.get(i)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setShown(ids.get(position), list.isItemChecked(position));
            }
        });
        setContentView(list);
    }
}
