/*
 * An empty AppCompatActivity that the app's screens in this package extend.
 */
package singles420.entrision.com.singles420.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
