/*
 * Lists the categories of one subject as a single-column list read from the database, and opens
 * the question list for a tapped category on its first page. onCreate reads the subject id and
 * title from the extras and calls loadCategories, which fills two parallel lists that the adapter
 * reads by row index. The database helper created there is closed in onDestroy.
 */
package rk.physicsinhindi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the question categories of a subject project (extras "categoryId" as text and
 * "categoryTitle"). Tapping one opens its first page of questions in CategoryQuestionListActivity.
 */
public class CategoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    List<String> categoryTitles;
    /**
     * Parallel to categoryTitles. Ids are stored as text and parsed back when a category is opened.
     */
    List<String> categoryIds;
    /**
     * Taken from the "categoryId" extra as text and passed unchanged to loadCategories.
     */
    String subjectId;
    CategoryAdapter categoryAdapter;

    private void openQuestionList(int selectedIndex) {
        Intent intent = new Intent(this, CategoryQuestionListActivity.class);
        Bundle b = new Bundle();
        // Ids are parsed back from text here, so a non-numeric id throws NumberFormatException;
        // the title travels on as "categoryName", and both lists must share indices for the pair
        // to match.
        b.putInt("categoryId", Integer.valueOf(categoryIds.get(selectedIndex)));
        b.putString("categoryName", categoryTitles.get(selectedIndex));
        // Pages are zero-based: a category opens on its first page.
        b.putInt("startPage", 0);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void loadCategories() {
        // Fresh lists on every call, so a reload never appends to an older set.
        categoryTitles = new ArrayList<>();
        categoryIds = new ArrayList<>();

        databaseHelper = new DatabaseHelper(this);
        databaseHelper.openCopiedDatabase().close();

        List<Topic> categories = databaseHelper.loadCategories(subjectId);

        // Each Topic fills one slot of both lists, keeping index i of categoryIds and
        // categoryTitles on the same category.
        for (Topic topic : categories) {
            categoryIds.add(String.valueOf(topic.getId()));
            categoryTitles.add(topic.getName());
        }

        recyclerView = findViewById(R.id.recycler_view);
        categoryAdapter = new CategoryAdapter();
        // A grid with one span behaves as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameters);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        // The extras bundle must be present; the subject id arrives under "categoryId" as a
        // String, unlike the int "categoryId" this screen sends on.
        subjectId = bundle.getString("categoryId");
        setTitle(bundle.getString("categoryTitle"));

        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in loadCategories, so loadCategories must have run first.
        databaseHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        @Override
        public int getItemCount() {
            return categoryTitles.size();
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parameter_list_view, parent, false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryHolder holder, int position) {
            holder.titleView.setText(categoryTitles.get(position));
            // Shows a 1-based number; row 0 shows "1".
            holder.numberView.setText(String.valueOf(position + 1));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder opens the row it now
                    // shows rather than the one it was first bound to.
                    openQuestionList(holder.getAdapterPosition());
                }
            });
        }

        class CategoryHolder extends RecyclerView.ViewHolder {
            TextView titleView, numberView;
            LinearLayout itemLayout;

            CategoryHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.textViewCategory);
                numberView = itemView.findViewById(R.id.textViewNumber);
                itemLayout = itemView.findViewById(R.id.layoutCategory);
            }
        }
    }
}
