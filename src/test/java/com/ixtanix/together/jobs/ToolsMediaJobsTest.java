/*
 * Exercises the baking tools and media paths end to end. The tools strip on the home list leads
 * through the tools menu to the pan calculator, whose two size pickers drive a ratio. A community
 * post's picture opens a full-screen browser that saves to the Pictures directory. In-app links,
 * whether from a web page or from URLJumpHelper, either resolve to their screen or start nothing.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.ui.GramsCalculatorActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.TogetherLittleTools;
import com.ixtanix.together.ui.WebViewActivity;
import com.ixtanix.together.util.URLJumpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cake-pan calculator; pictures full screen and in-app links to their screens. */
public class ToolsMediaJobsTest extends JobTest {

    @Test
    public void toolsStripOpensTheCalculatorWhichGivesTheRatioOfTheSizesPicked() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rows = (ListView) home.findViewById(R.id.list);
        int[] strip = {-1}; // the row of HomeRecipeFragment.TYPE_USER, the tools strip, once the header is in
        waitFor(() -> {
            // The loop keeps the last row of view type 3 rather than stopping at the first, and
            // the one-element array lets the lambda write its result.
            for (int i = 0; i < rows.getCount(); i++) if (rows.getAdapter().getItemViewType(i) == 3) strip[0] = i;
            return strip[0] >= 0;
        });
        RecyclerView tools = (RecyclerView) rows.getAdapter().getView(strip[0], null, rows).findViewById(R.id.recycleview);
        // Measuring and laying out at 1000 by 200 makes the RecyclerView create its children;
        // without this, getChildAt(2) would have no child to return.
        tools.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 1000, 200);
        tools.getChildAt(2).performClick();
        TogetherLittleTools menu = Robolectric.buildActivity(TogetherLittleTools.class, shadowOf(home).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.button).performClick();
        GramsCalculatorActivity calculator = Robolectric.buildActivity(GramsCalculatorActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        calculator.findViewById(R.id.original_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 7 inch
        calculator.findViewById(R.id.new_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 9 inch
        // 1.65 matches the squared size ratio, 81 / 49 ≈ 1.653, shown to two decimals.
        assertEquals("原模具尺寸\n7寸\n新模具尺寸\n9寸\n材料用量为原配方的倍数\n1.65\n", texts(calculator.findViewById(android.R.id.content)));
    }

    @Test
    public void calculatorUntouchedOrPickerDismissedKeepsTheSameSizeAndRatioOne() throws Exception {
        GramsCalculatorActivity calculator = Robolectric.buildActivity(GramsCalculatorActivity.class).setup().get();
        String same = "原模具尺寸\n6寸\n新模具尺寸\n6寸\n材料用量为原配方的倍数\n1.0\n";
        assertEquals(same, texts(calculator.findViewById(android.R.id.content)));
        calculator.findViewById(R.id.new_size).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling picks nothing, so both sizes stay at the default and the ratio stays 1.0.
        picker.cancel();
        assertEquals(same, texts(calculator.findViewById(android.R.id.content)));
    }

    @Test
    public void pictureOfACommunityPostOpensFullScreenAtItAndSaves() throws Exception {
        String[] other = account("13800000002");
        // imgs is a JSON array holding the two picture URLs of the post.
        post(other, "/feed/publishfeed", "content", "两张面包照", "imgs", "[\"" + host() + "/img/cover.png\",\"" + host() + "/img/pic.png\"]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_group).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("两张面包照"));
        // img_2_2 is found as the first view with that id in the home window, and the browser it
        // opens is started from the application context.
        home.findViewById(R.id.img_2_2).performClick();
        ImagesBrowseActivity browse = Robolectric.buildActivity(ImagesBrowseActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        assertEquals("返回\n2\n2\n", texts(browse.findViewById(R.id.title_container)));

        browse.findViewById(R.id.imgBtn_down).performClick();
        waitFor(() -> "推广图片已生成并保存到本地相册".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must land in the public Pictures directory.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void recipeLinkInAWebPageOpensTheRecipeScreen() throws Exception {
        String[] me = account("13900000062");
        String rid = post(me, "/recipe/upload", "title", "全麦吐司", "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
        URLJumpHelper.jump(App.app, host() + "/page/tips", "小贴士", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web);
        // Calls the WebViewClient's override directly, as though the page followed a recipe link;
        // the started intent is then resolved through the package manager to check that it targets
        // RecipeDetailActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "together://a/recipedetail?id=" + rid);
        Intent link = shadowOf(App.app).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), App.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, link).setup().get();
        waitFor(() -> texts(recipe.getWindow().getDecorView()).contains("全麦吐司"));
    }

    @Test
    public void unknownInAppLinkOpensNothingAndDoesNotCrash() throws Exception {
        // With activity checking on, starting an intent that no activity resolves would throw, so
        // a null next activity shows the unknown link started nothing.
        shadowOf(App.app).checkActivities(true);
        URLJumpHelper.jump(App.app, "together://a/nosuchpage?id=1", "");
        assertNull(shadowOf(App.app).getNextStartedActivity());
    }
}
