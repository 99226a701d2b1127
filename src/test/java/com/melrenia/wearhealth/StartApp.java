package com.melrenia.wearhealth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the stand-in servers, then the manifest's launcher screen (SplashActivity),
 * and prints each screen it reaches with its visible texts, and each toast.
 * Steps a user takes can be given in -Dstart.do, separated by ';':
 * tap:ID (a view id name), tap:=TEXT (the view showing TEXT), type:ID=TEXT, run:MS, back.
 * Run with: mvn -q test -Dtest=StartApp [-Dstart.do="tap:cx_agree;tap:btn_agree"]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRun.start();
        AppRun.print = true;
        AppRun.launch(SplashActivity.class);
        AppRun.run(3000);
        String last = AppRun.toast();
        for (String step : System.getProperty("start.do", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.startsWith("tap:=")) {
                AppRun.tap(step.substring(5));
            } else if (step.startsWith("tap:")) {
                AppRun.tap(id(step.substring(4)));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                AppRun.type(id(kv[0]), kv[1]);
            } else if (step.startsWith("run:")) {
                AppRun.run(Long.parseLong(step.substring(4)));
            } else if (step.equals("back")) {
                AppRun.back();
            }
            AppRun.run(2000);
            if (AppRun.toast() != null && !AppRun.toast().equals(last)) {
                last = AppRun.toast();
                System.out.println("  toast: " + last);
            }
        }
        System.out.println("now: " + AppRun.screen());
    }

    private static int id(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.melrenia.wearhealth");
    }
}
