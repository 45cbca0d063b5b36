/*
 * Placeholder screen: shows the coming-soon layout titled from the "title" extra, with an up arrow
 * that closes it.
 */
package rk.physicsinhindi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * A section that is not ready yet: shows the "title" extra and a coming-soon message.
 */
public class ComingSoonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle.
        setTitle(getIntent().getExtras().getString("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, back to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
