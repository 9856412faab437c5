/*
 * Starts the launcher activity under Robolectric twice: once with no locker app, printing the
 * guide page it loads, and once with a locker package registered first, printing the intent it
 * starts instead. The package must be installed before the activity is built, because the choice
 * is made during setup.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.cmcm.style.christmas.MainActivity;
import com.cmcm.style.christmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Starts the app under Robolectric, its Android host here: the launcher screen without the locker
 * app, then with it. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void withoutLockerApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.guide_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println("Guide page loaded: " + url);
        // The loaded URL is an asset URL, so dropping its prefix gives the asset path; a null URL
        // would throw here.
        InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()));
        // The \A delimiter makes the whole file one token; an empty file makes next throw
        // NoSuchElementException.
        System.out.println(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
    }

    @Test
    public void withLockerApp() {
        PackageInfo locker = new PackageInfo();
        locker.packageName = "com.cmcm.locker";
        locker.versionCode = 33020985;
        locker.applicationInfo = new ApplicationInfo();
        locker.applicationInfo.packageName = locker.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(locker);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity gives null when nothing was started, and the println would then
        // throw.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Locker app present: started " + started.getAction()
                + " extra_package=" + started.getStringExtra("extra_package")
                + " extra_type=" + started.getIntExtra("extra_type", 0)
                + "; launcher screen finishing=" + activity.isFinishing());
    }
}
