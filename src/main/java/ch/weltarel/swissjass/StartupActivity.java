/*
 * On creation, immediately starts SettingsActivity through a private helper that wraps the given
 * class in an explicit Intent.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartupActivity extends Activity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(SettingsActivity.class);
    }

    private void startActivity(final Class<?> clazz)
    {
        startActivity(new Intent(this, clazz));
    }
}
