/*
 * Common AppCompat base for activities; it adds no behaviour of its own.
 */
package allaren.ui.support;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
