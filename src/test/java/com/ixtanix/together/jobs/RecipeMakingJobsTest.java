/*
 * Robolectric tests that drive the recipe-making screens the way a user would, then read the saved
 * recipe back from the server with post() to check what was sent. The helpers locate views by
 * their text, open each screen an activity started (with next, nextScreen or forResult), and
 * return result intents so the calling screen sees them. Pictures are written to the phone's
 * pictures folder just before a pick, and each upload is awaited through UploadRecipeQueue. The
 * counters of pictures and people are static, so they keep growing across every test in the run.
 * One test points DamaiWebAPI.HOST at a dead port and then sets it back.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.new_ui.CreateRecipeDetailNewActivity;
import com.ixtanix.together.new_ui.CreateRecipeNewActivity;
import com.ixtanix.together.new_ui.RecipeOvenTagsActivity;
import com.ixtanix.together.new_ui.CreateRecipeIngredientNewAcitvity;
import com.ixtanix.together.ui.CreateCoverActivity;
import com.ixtanix.together.ui.CreateRecipeBasicInfoActivity;
import com.ixtanix.together.ui.CreateRecipeStepActivity;
import com.ixtanix.together.ui.DishDetailActivity;
import com.ixtanix.together.ui.EditRecipeStepActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MyDraftActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.RecipeTagsActivity;
import com.ixtanix.together.ui.SearchRecipeActivity;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.respository.RecipeTagsRepository;
import com.ixtanix.together.util.upload.UploadRecipeQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Making a recipe, in the new two-screen flow and in the older draft flow. */
public class RecipeMakingJobsTest extends JobTest {
    /**
     * The current test's account as account() returns it; me[0] is the id sent to /user/myrecipes.
     */
    private String[] me;
    /**
     * Static, so it keeps counting across tests, and file names and modification times never
     * repeat within a run.
     */
    private static long picturesTaken;
    /**
     * Static counter behind each new phone number; the dish test also takes the next number for
     * its second viewer.
     */
    private static int people;

    /** Each test as a new user of its own. */
    @Before
    public void signIn() throws Exception {
        // The first sign-in gives people 1, so 40000 + 1 makes the number 13912340001; the next
        // sign-in uses 13912340002.
        me = account("139123" + (40000 + ++people));
        use(me);
    }

    /** Puts a w x h picture in the phone's pictures folder, newer than any before it. */
    static void picture(int w, int h) throws Exception {
        // The folder may not exist yet on a fresh Robolectric file system, so it is created, and
        // mkdirs' result is ignored.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The third picture of the run is written as IMG_3.png.
        File f = new File(dir, "IMG_" + (++picturesTaken) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An empty bitmap is enough, because the tests check only the size of what the server
            // stores. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pushes the time picturesTaken seconds ahead (the third picture is dated now + 3 s), so
        // pictures made in the same millisecond still sort newest-last by date.
        f.setLastModified(System.currentTimeMillis() + picturesTaken * 1000);
    }

    /** Clicks the view showing that text, exactly or else within a longer text. */
    static void click(View root, String text) {
        // Idling the main looper runs the posted tasks, such as adapter updates and dialog
        // contents, before the search.
        shadowOf(Looper.getMainLooper()).idle(); // the screen as it stands once pending changes are drawn
        // An exact match is tried before a partial one, so clicking 面包 picks the item labelled
        // exactly that rather than an earlier 黑麦面包.
        View v = find(root, text, true);
        if (v == null) {
            v = find(root, text, false);
        }
        if (v == null) {
            // Lists every text under root so a failed search shows what was on the screen.
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
        // the nearest parent that listens for clicks, or the row of a list
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            // Climbs until some view has a click listener; a row inside an AbsListView usually has
            // none of its own, so its click goes through the list.
            View parent = (View) v.getParent();
            if (parent instanceof AbsListView) {
                // The list's item click takes the row's position, which getPositionForView finds
                // from the row view that was reached.
                shadowOf((AbsListView) parent).performItemClick(((AbsListView) parent).getPositionForView(v));
                return;
            }
            v = parent;
        }
        // Clicks the first ancestor that has a listener, or the topmost view reached when none has
        // one.
        v.performClick();
    }

    /**
     * Depth-first in child order, returning the first match. A view that is INVISIBLE or GONE is
     * skipped along with its whole subtree. EditText and Button extend TextView, so they match
     * too, and the shown text is trimmed before it is compared.
     */
    static View find(View v, String text, boolean exactly) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString().trim();
            if (exactly ? shown.equals(text) : shown.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, exactly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row the list's adapter builds for the first item of the type, as the list would build it. */
    static View row(ListView list, Class<?> type) {
        // getItemAtPosition checks the item's data type; the row is then built fresh with no view
        // to reuse, so it is detached from the screen, but the listeners its adapter sets still
        // fire on click.
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Reached when no item of the list is an instance of the type.
        throw new AssertionError("no row of " + type.getSimpleName());
    }

    /** The list's first row showing that text, as the list would build it. */
    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row of \"" + text + "\" in:\n" + rows(list));
    }

    /** Taps the text in the list's first row showing it: what listens for it in the row, else the row. */
    static void clickItem(ListView list, String text) {
        // Each row is built fresh from the adapter and searched for the text in turn; a row
        // without the text yields null and the next row is tried.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View v = find(row, text, false);
            // Walks up from the text toward the row and stops at the first view that has a
            // listener, or at the row itself.
            while (v != null && v != row && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            if (v != null && v.hasOnClickListeners()) {
                // A listener inside the row, or on the row itself, gets the click directly.
                v.performClick();
                return;
            } else if (v != null) {
                // Nothing in the row listens, so the tap becomes the list's item click at row i.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row of \"" + text + "\" in:\n" + rows(list));
    }

    /** The texts of every row the list's adapter holds, laid out or not. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Uses adapter rows rather than the list's children, so rows scrolled out of sight count
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** A picture was picked (its prompt is gone) and its upload has ended well (no progress, no failure). */
    static boolean uploaded(Object screen, int prompt) {
        // A screen can be an Activity, whose whole window is searched, or a View such as a list
        // row.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        // All three ids must be found under root, or findViewById returns null and this throws.
        return root.findViewById(prompt).getVisibility() == View.GONE && root.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && root.findViewById(R.id.failed_container).getVisibility() == View.GONE;
    }

    /** Chooses "拍照" in the picker the screen showed, and the camera hands back a w x h photo. */
    static void takePhoto(Activity screen, int w, int h) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera's start is taken from the started-for-result list, and the same start is then
        // popped from the plain list. Otherwise a later nextScreen would read the camera's start.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // A camera result with no output file carries its picture as a Bitmap under "data", the
        // MediaStore capture convention, here w x h.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Returns the built activity and drops its controller; nextScreen keeps the controller
        // when the test must drive the lifecycle.
        return nextScreen(from, type).get();
    }

    /** The screen the activity started last, built and shown. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        // Robolectric hands back started intents in order, each one once. If nothing was started
        // this is null, and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(type, i).setup();
    }

    /** Opens the screen the activity started for a result, lets the test act on it, and hands its result back. */
    interface OnScreen<T> {
        /**
         * May throw, so the lambdas can call waitFor and other throwing helpers.
         */
        void act(T screen) throws Exception;
    }

    static <T extends Activity> void forResult(Activity from, Class<T> type, OnScreen<T> act) throws Exception {
        // Both lists record the start, so the plain one is drained too, for the same reason as in
        // takePhoto.
        ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity(); // the same start, in the list of all starts
        assertEquals(type.getName(), open.intent.getComponent().getClassName());
        // Built from the very intent that was started, so any extras the calling screen passed
        // reach the picker.
        T screen = Robolectric.buildActivity(type, open.intent).setup().get();
        act.act(screen);
        // Passes back whatever code and intent the screen set, as if it had finished, though the
        // screen itself is not finished or destroyed here.
        shadowOf(from).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** On the recipe's first screen: the oven 美的 from its picker. */
    private static void chooseOven(CreateRecipeNewActivity first) throws Exception {
        // The oven label opens the oven picker for a result.
        first.findViewById(R.id.tv_kaoxiang).performClick();
        forResult(first, RecipeOvenTagsActivity.class, oven -> {
            ListView list = (ListView) oven.findViewById(R.id.listview);
            // The picker's list fills after start, so the click waits for its rows.
            waitFor(() -> list.getAdapter().getCount() > 0);
            click(oven.getWindow().getDecorView(), "美的");
            // Confirming sets the result that forResult hands back to the first screen.
            shadowOf(oven).clickMenuItem(R.id.action_confirm);
        });
    }

    /** On the recipe's first screen: the category 面包 from its dialog. */
    private static void chooseCategory(CreateRecipeNewActivity first) throws Exception {
        first.findViewById(R.id.tv_fenlei).performClick();
        // The category picker is a dialog, not a screen, so its list is read from the latest
        // dialog.
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitFor(() -> types.getAdapter().getCount() > 0);
        click(types, "面包");
    }

    /** The recipe maker's first screen, opened from the home's upload panel. */
    private static CreateRecipeNewActivity fromTheUploadPanel() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The send button opens the upload panel, and its upload_recipe entry starts the first
        // recipe screen.
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_recipe).performClick();
        return next(home, CreateRecipeNewActivity.class);
    }

    /** The second screen of a recipe named name, begun on the first screen, once its first ingredient row shows. */
    private static CreateRecipeDetailNewActivity detailScreen(String name) throws Exception {
        CreateRecipeNewActivity first = firstScreen();
        ((EditText) first.findViewById(R.id.ed_name)).setText(name);
        first.findViewById(R.id.btn_next).performClick();
        CreateRecipeDetailNewActivity detail = next(first, CreateRecipeDetailNewActivity.class);
        // The detail screen fills its ingredient rows after it is built, so callers wait until the
        // first name field exists.
        waitFor(() -> detail.findViewById(R.id.recycler_ingredient).findViewById(R.id.ingredient_name) != null);
        return detail;
    }

    /** The first screen of a recipe, opened from the upload panel: an 800 x 600 cover, story, oven 美的 and category 面包, no name yet. */
    private static CreateRecipeNewActivity firstScreen() throws Exception {
        CreateRecipeNewActivity first = fromTheUploadPanel();

        // Made right before the cover is tapped, so it is the newest picture in the folder.
        picture(800, 600);
        first.findViewById(R.id.rlay_recipe_cover).performClick();
        // Waits until the prompt hides and neither progress nor failure shows, which means the
        // cover has uploaded.
        waitFor(() -> uploaded(first, R.id.tv_clickPic));
        ((EditText) first.findViewById(R.id.ed_story)).setText("第一次用新烤箱");
        chooseOven(first);
        chooseCategory(first);
        // Checks the oven result was applied before the first screen is handed on.
        assertEquals("美的", ((TextView) first.findViewById(R.id.tv_kaoxiang)).getText().toString());
        return first;
    }

    @Test
    public void theOvenPickedStaysPickedWhenItsPickerIsOpenedAgain() throws Exception {
        CreateRecipeNewActivity first = fromTheUploadPanel();
        chooseOven(first);
        // The second pass confirms without touching any row, so the label stays 美的 only if the
        // earlier choice is carried into the picker again.
        first.findViewById(R.id.tv_kaoxiang).performClick();
        forResult(first, RecipeOvenTagsActivity.class, oven -> {
            ListView list = (ListView) oven.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter().getCount() > 0);
            shadowOf(oven).clickMenuItem(R.id.action_confirm);
        });
        assertEquals("美的", ((TextView) first.findViewById(R.id.tv_kaoxiang)).getText().toString());
    }

    @Test
    public void recipeFromTheUploadPanelIsPublishedAndShowsInItsDetailAndMyRecipes() throws Exception {
        CreateRecipeDetailNewActivity detail = detailScreen("蜂蜜吐司");
        RecyclerView ingredients = (RecyclerView) detail.findViewById(R.id.recycler_ingredient);
        ((EditText) ingredients.findViewById(R.id.ingredient_name)).setText("高筋面粉");
        ((EditText) ingredients.findViewById(R.id.ingredient_dosage)).setText("250g");
        RecyclerView steps = (RecyclerView) detail.findViewById(R.id.recycler_step);
        picture(600, 400);
        steps.findViewById(R.id.step_image).performClick();
        // a freshly picked step shows no progress on this screen: wait for the queue
        long draft = detail.getIntent().getLongExtra("recipe_local_id", 0);
        waitFor(() -> !UploadRecipeQueue.isUploading(draft));
        ((EditText) steps.findViewById(R.id.ed_step_info)).setText("揉面至出膜");
        detail.findViewById(R.id.edit_tag).performClick();
        // Tags come from their own screen for a result; 早餐 must then show on the tag field.
        forResult(detail, RecipeTagsActivity.class, tags -> {
            ListView list = (ListView) tags.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter().getCount() > 0);
            click(tags.getWindow().getDecorView(), "早餐");
            shadowOf(tags).clickMenuItem(R.id.action_confirm);
        });
        assertTrue(texts(detail.findViewById(R.id.edit_tag)).contains("早餐"));

        detail.findViewById(R.id.btn_review_recipe).performClick();
        // The preview opens as a screen before sending, and must already show the name, the
        // ingredient and the step.
        RecipeDetailActivity preview = next(detail, RecipeDetailActivity.class);
        String shown = rows((ListView) preview.findViewById(R.id.list));
        assertTrue(shown, shown.contains("蜂蜜吐司") && shown.contains("高筋面粉") && shown.contains("揉面至出膜"));

        detail.findViewById(R.id.btn_send_recipe).performClick();
        // Sending ends with the detail screen finishing and starting the home screen.
        waitFor(detail::isFinishing);
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());

        JSONArray mine = post(me, "/user/myrecipes", "id", me[0]).getJSONObject("result").getJSONArray("rs");
        // The account is fresh for this test, so exactly one recipe is expected.
        assertEquals(1, mine.length());
        JSONObject r = post(me, "/recipe/detail", "id", mine.getJSONObject(0).getString("id")).getJSONObject("result");
        assertEquals("面包", r.getJSONObject("rc").getString("n"));
        // the 800 x 600 cover is brought down to the recipe width, 720
        Bitmap cover = BitmapFactory.decodeStream(new URL(r.getJSONArray("cs").getJSONObject(0).getString("iu")).openStream());
        // Keeping the ratio, 800 x 600 brought to width 720 gives a height of 600 × 720 / 800 =
        // 540.
        assertEquals("720x540", cover.getWidth() + "x" + cover.getHeight());
        // The 600-wide step picture is narrower than 720, so it keeps its width.
        assertEquals(600, BitmapFactory.decodeStream(new URL(r.getJSONArray("stps").getJSONObject(0).getString("iu")).openStream()).getWidth());

        // The home screen is rebuilt from the intent the send started, so it opens with that
        // intent's extras.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        again.findViewById(R.id.bar_mine).performClick();
        View page = again.getWindow().getDecorView();
        click(page, "食谱");
        // My recipes load after the tab is shown, so the click waits for the name.
        waitFor(() -> find(page, "蜂蜜吐司", true) != null);
        click(page, "蜂蜜吐司");
        RecipeDetailActivity opened = next(again, RecipeDetailActivity.class);
        ListView list = (ListView) opened.findViewById(R.id.list);
        waitFor(() -> rows(list).contains("揉面至出膜"));
        shown = rows(list);
        assertTrue(shown, shown.contains("蜂蜜吐司") && shown.contains("高筋面粉") && shown.contains("250g")
                && shown.contains("美的") && shown.contains("早餐"));
    }

    @Test
    public void anIngredientGroupAddedThenDeletedLeavesTheFirstGroup() throws Exception {
        CreateRecipeDetailNewActivity detail = detailScreen("黑麦面包");
        RecyclerView ingredients = (RecyclerView) detail.findViewById(R.id.recycler_ingredient);
        ((EditText) ingredients.findViewById(R.id.ingredient_name)).setText("黑麦粉");
        // Adds a second ingredient group and waits until two group name fields are laid out.
        detail.findViewById(R.id.tv_add_ingredient_group).performClick();
        waitFor(() -> groups(ingredients).size() == 2);
        ((View) groups(ingredients).get(1).getParent()).findViewById(R.id.img_delete_group).performClick();
        // Lets the adapter apply the removal before the groups are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, groups(ingredients).size());
        // Deleting the second group must leave what was typed in the first.
        assertEquals("黑麦粉", ((EditText) ingredients.findViewById(R.id.ingredient_name)).getText().toString());
    }

    /** The group name fields the ingredient list shows, top to bottom. */
    private static List<View> groups(RecyclerView list) {
        List<View> names = new ArrayList<>();
        // Only children laid out in the RecyclerView are read, so a group scrolled off screen is
        // not counted; the order follows the child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.ed_groupName);
            if (name != null) names.add(name);
        }
        return names;
    }

    @Test
    public void recipeWaitsForItsNameAndForAStepPictureThatFailedAndTheQueueUploadsAgain() throws Exception {
        CreateRecipeNewActivity first = firstScreen();
        first.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入食谱名称！", ShadowToast.getTextOfLatestToast());
        // An empty name shows a toast and starts no screen.
        assertNull(shadowOf(first).getNextStartedActivity());
        ((EditText) first.findViewById(R.id.ed_name)).setText("全麦面包");
        first.findViewById(R.id.btn_next).performClick();

        CreateRecipeDetailNewActivity detail = next(first, CreateRecipeDetailNewActivity.class);
        RecyclerView ingredients = (RecyclerView) detail.findViewById(R.id.recycler_ingredient);
        waitFor(() -> ingredients.findViewById(R.id.ingredient_name) != null);
        ((EditText) ingredients.findViewById(R.id.ingredient_name)).setText("全麦粉");
        ((EditText) ingredients.findViewById(R.id.ingredient_dosage)).setText("300g");
        RecyclerView steps = (RecyclerView) detail.findViewById(R.id.recycler_step);
        long draft = detail.getIntent().getLongExtra("recipe_local_id", 0);
        // HOST is static and shared by later code in the same JVM, which is why it is set back
        // below.
        DamaiWebAPI.HOST = "http://127.0.0.1:1"; // no server answers: the step picture's upload fails
        picture(500, 400);
        steps.findViewById(R.id.step_image).performClick();
        // The failed upload shows the failure view on the step row.
        waitFor(() -> steps.findViewById(R.id.failed_container).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_send_recipe).performClick();
        // Sending is refused while a step picture has not uploaded.
        assertEquals("有未上传成功食谱步骤图片，请重试！", ShadowToast.getTextOfLatestToast());

        DamaiWebAPI.HOST = host(); // the server is back: a tap on the failed picture queues it again
        steps.findViewById(R.id.failed_container).performClick();
        // The retry is awaited until the queue is idle and the failure view has hidden.
        waitFor(() -> !UploadRecipeQueue.isUploading(draft) && steps.findViewById(R.id.failed_container).getVisibility() == View.GONE);
        detail.findViewById(R.id.btn_send_recipe).performClick();
        // With the picture uploaded, the next check to stop the send is the missing step
        // description.
        assertEquals("食谱步骤描述未填写，请填写完整后重试", ShadowToast.getTextOfLatestToast());
        ((EditText) steps.findViewById(R.id.ed_step_info)).setText("180度烤35分钟");
        detail.findViewById(R.id.btn_send_recipe).performClick();
        waitFor(detail::isFinishing);

        String id = post(me, "/user/myrecipes", "id", me[0]).getJSONObject("result").getJSONArray("rs").getJSONObject(0).getString("id");
        JSONObject step = post(me, "/recipe/detail", "id", id).getJSONObject("result").getJSONArray("stps").getJSONObject(0);
        assertEquals("180度烤35分钟", step.getString("de"));
        // The 500-wide step picture stays under 720, so it keeps its width.
        assertEquals(500, BitmapFactory.decodeStream(new URL(step.getString("iu")).openStream()).getWidth());
    }

    /** The editor that the owner's edit button opens on a new recipe of the title with no cover. */
    private CreateRecipeDetailNewActivity editorOfMyRecipeWithoutACover(String title) throws Exception {
        // Uploaded straight to the server with category 1 and an empty cover list, so the recipe
        // has no cover.
        String id = post(me, "/recipe/upload", "title", title, "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", id)).setup().get();
        TextView edit = (TextView) recipe.findViewById(R.id.tv_recipe_collect);
        // The button reads 编辑 once the recipe has loaded for its owner; it is clicked only after
        // that.
        waitFor(() -> "编辑".equals(edit.getText().toString()));
        recipe.findViewById(R.id.lay_recipe_collect).performClick();
        return next(recipe, CreateRecipeDetailNewActivity.class);
    }

    @Test
    public void myRecipeWithoutACoverTakesOneInTheEditor() throws Exception {
        CreateRecipeDetailNewActivity editor = editorOfMyRecipeWithoutACover("全麦吐司");
        long draft = editor.getIntent().getLongExtra("recipe_local_id", 0);
        picture(800, 600);
        editor.findViewById(R.id.rlay_recipe_cover).performClick();
        waitFor(() -> !UploadRecipeQueue.isUploading(draft) && uploaded(editor, R.id.tv_clickPic));
        // The cover's URL is read from the local draft, which holds what the editor will send.
        String cover = DraftRepository.getInstance(editor).getRecipe(draft).cs.get(0).iu;
        // The 800-wide picture is brought down to 720.
        assertEquals(720, BitmapFactory.decodeStream(new URL(cover).openStream()).getWidth());
        RecipeTagsRepository.getInstance(editor).clear(); // the editor saved its default tags: the next test's phone has none
    }

    @Test
    public void myRecipeWithoutACoverAsksForOneOnPreviewAndSend() throws Exception {
        CreateRecipeDetailNewActivity editor = editorOfMyRecipeWithoutACover("黑麦吐司");
        editor.findViewById(R.id.btn_review_recipe).performClick();
        // Preview and send each ask for a cover, and neither starts a screen.
        assertEquals("请上传食谱封面！", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_send_recipe).performClick();
        assertEquals("请上传食谱封面！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        RecipeTagsRepository.getInstance(editor).clear(); // the editor saved its default tags: the next test's phone has none
    }

    /** For each view in turn, picks an 800 x 600 picture and then a 400 x 300 one while the answer to the first upload is held; then lets the uploads end. */
    private static void pickTwiceWhileTheFirstUploads(long draft, View... picked) throws Exception {
        // Every answer to /image/upload waits on this latch until countDown; after that, await
        // returns at once.
        CountDownLatch firstUpload = new CountDownLatch(1);
        answering("/image/upload", answer -> {
            firstUpload.await();
            return answer;
        }, () -> {
            // Each view gets two picks: the 800 x 600 picture, then the newer 400 x 300 one.
            for (View v : picked) {
                picture(800, 600);
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle(); // the picker hands back the picture, which is queued to upload
                picture(400, 300);
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Releases the held answers, then waits until the draft has nothing left uploading.
            firstUpload.countDown();
            waitFor(() -> !UploadRecipeQueue.isUploading(draft));
        });
    }

    @Test
    public void aPicturePickedAgainWhileUploadsRunIsTheOneSent() throws Exception {
        CreateRecipeDetailNewActivity detail = detailScreen("芝士蛋糕");
        long draft = detail.getIntent().getLongExtra("recipe_local_id", 0);
        View cover = detail.findViewById(R.id.rlay_recipe_cover);
        View step = detail.findViewById(R.id.recycler_step).findViewById(R.id.step_image);
        // the first cover on its way, then both step pictures wait behind it; and the other way round
        for (View[] order : new View[][]{{cover, step}, {step, cover}}) {
            pickTwiceWhileTheFirstUploads(draft, order);
            // Re-read after each round so the draft's saved state is checked, not the screen.
            RecipeBean recipe = DraftRepository.getInstance(detail).getRecipe(draft);
            for (Object[] sent : new Object[][]{{recipe.cs.get(0).iu, recipe.cs.get(0).upload_state}, {recipe.steps.get(0).iu, recipe.steps.get(0).upload_state}}) {
                assertEquals(UploadRecipeQueue.STATE_SUCCESS, sent[1]);
                // Both the cover and the step must end as the 400-wide second pick, with a success
                // state, even though the first pick's upload was in flight.
                assertEquals(400, BitmapFactory.decodeStream(new URL((String) sent[0]).openStream()).getWidth());
            }
        }
    }

    @Test
    public void aStepAddedBelowTheStepsTakesALinkedRecipe() throws Exception {
        CreateRecipeNewActivity first = firstScreen();
        ((EditText) first.findViewById(R.id.ed_name)).setText("肉松面包");
        first.findViewById(R.id.btn_next).performClick();
        CreateRecipeDetailNewActivity detail = next(first, CreateRecipeDetailNewActivity.class);
        RecyclerView steps = (RecyclerView) detail.findViewById(R.id.recycler_step);
        // A step added below the list gives a second step row.
        detail.findViewById(R.id.tv_add_step1).performClick();
        waitFor(() -> steps.getChildCount() == 2);
        steps.getChildAt(1).findViewById(R.id.tv_inSearchLink).performClick();
        // The link in the new row opens the recipe search for a result.
        assertEquals(SearchRecipeActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void whatIsTypedWhileAPictureUploadsGoesWithTheRecipe() throws Exception {
        CreateRecipeNewActivity first = fromTheUploadPanel();
        chooseOven(first);
        picture(800, 600);
        first.findViewById(R.id.rlay_recipe_cover).performClick();
        // the picker hands back the cover, which starts uploading: its answer waits in the queue
        while (first.findViewById(R.id.tv_clickPic).getVisibility() == View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        ((EditText) first.findViewById(R.id.ed_name)).setText("奶油面包");
        ((EditText) first.findViewById(R.id.ed_story)).setText("早上现烤");
        chooseCategory(first);
        // The name, story and category are all set before the upload ends.
        waitFor(() -> uploaded(first, R.id.tv_clickPic));
        first.findViewById(R.id.btn_next).performClick();

        CreateRecipeDetailNewActivity detail = next(first, CreateRecipeDetailNewActivity.class);
        RecyclerView steps = (RecyclerView) detail.findViewById(R.id.recycler_step);
        long draft = detail.getIntent().getLongExtra("recipe_local_id", 0);
        picture(600, 400);
        steps.findViewById(R.id.step_image).performClick();
        waitFor(() -> !UploadRecipeQueue.isUploading(draft));
        // The existing wait covers the queue; this idle delivers its news to the screen.
        shadowOf(Looper.getMainLooper()).idle(); // the screen hears the step picture uploaded
        RecyclerView ingredients = (RecyclerView) detail.findViewById(R.id.recycler_ingredient);
        ((EditText) ingredients.findViewById(R.id.ingredient_name)).setText("黄油");
        ((EditText) ingredients.findViewById(R.id.ingredient_dosage)).setText("30g");
        ((EditText) steps.findViewById(R.id.ed_step_info)).setText("烤20分钟");
        detail.findViewById(R.id.btn_send_recipe).performClick();
        waitFor(detail::isFinishing);

        String id = post(me, "/user/myrecipes", "id", me[0]).getJSONObject("result").getJSONArray("rs").getJSONObject(0).getString("id");
        String r = post(me, "/recipe/detail", "id", id).getJSONObject("result").toString();
        // The server's copy must hold both what was typed during the cover upload and what was
        // typed after it.
        assertTrue(r, r.contains("奶油面包") && r.contains("黄油") && r.contains("30g") && r.contains("烤20分钟"));
    }

    @Test
    public void recipeForMyDishIsLeftAsADraftResumedFromTheDraftsAndPublishedForTheDish() throws Exception {
        // A dish of the user's own, with one picture served by the test server.
        post(me, "/dish/upload", "des", "周末的贝果", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        String did = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0).getString("id");
        DishDetailActivity dish = Robolectric.buildActivity(DishDetailActivity.class, new Intent().putExtra("dish_id", did)).setup().get();
        ListView rows = (ListView) dish.findViewById(R.id.list);
        waitFor(() -> rows.getCount() > 0);
        // The button lives in the row built for the dish's data, found by type among the list's
        // items.
        row(rows, DishDetailBean.class).findViewById(R.id.upload_recipe).performClick();

        CreateRecipeBasicInfoActivity basic = next(dish, CreateRecipeBasicInfoActivity.class);
        ((EditText) basic.findViewById(R.id.recipe_name)).setText("贝果");
        ((EditText) basic.findViewById(R.id.descripe)).setText("有嚼劲的早餐面包");
        basic.findViewById(R.id.type).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitFor(() -> types.getAdapter().getCount() > 0);
        click(types, "面包");
        ((ViewGroup) basic.findViewById(R.id.material_group)).getChildAt(0).performClick();
        forResult(basic, CreateRecipeIngredientNewAcitvity.class, editor -> {
            EditText name = (EditText) editor.findViewById(R.id.ingredient_name);
            name.requestFocus();
            name.setText("面粉");
            ListView suggests = (ListView) editor.findViewById(R.id.ingredient_suggest_list);
            waitFor(() -> suggests.getAdapter().getCount() > 0);
            // Takes the first suggestion for 面粉; the recipe later shows 高筋面粉, so that is what the
            // suggestion filled in.
            shadowOf(suggests).performItemClick(0);
            ((EditText) editor.findViewById(R.id.ingredient_dosage)).setText("300g");
            shadowOf(editor).clickMenuItem(R.id.action_confirm);
        });
        shadowOf(basic).clickMenuItem(R.id.action_next);
        // a recipe without a step goes no further; the grid is left: the recipe waits in the drafts
        CreateRecipeStepActivity empty = next(basic, CreateRecipeStepActivity.class);
        // A recipe with no step is held back here with a toast and no next screen.
        shadowOf(empty).clickMenuItem(R.id.action_next);
        assertEquals("请填写步骤", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        // Leaving the step grid leaves the recipe in the drafts.
        empty.onBackPressed();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.draft).performClick();
        MyDraftActivity drafts = next(settings, MyDraftActivity.class);
        // The draft is found in the list by its name.
        clickItem((ListView) drafts.findViewById(R.id.list), "贝果");
        // The controller is kept so the grid can be paused and resumed around the step editor.
        ActivityController<CreateRecipeStepActivity> grid = nextScreen(drafts, CreateRecipeStepActivity.class);
        CreateRecipeStepActivity steps = grid.get();
        long draft = steps.getIntent().getLongExtra("recipe_local_id", 0);
        steps.findViewById(R.id.add_step).performClick();
        // Pausing and stopping the grid, as a move to another screen would, lets restart and
        // resume run below.
        grid.pause().stop();
        EditRecipeStepActivity step = next(steps, EditRecipeStepActivity.class);
        ((EditText) step.findViewById(R.id.content)).setText("烤箱预热200度烤20分钟");
        step.findViewById(R.id.step_image).performClick();
        // A 600 x 400 photo from the camera is the step picture.
        takePhoto(step, 600, 400);
        waitFor(() -> !UploadRecipeQueue.isUploading(draft));
        shadowOf(step).clickMenuItem(R.id.action_confirm);
        // On restart and resume the grid is expected to show the new step's text.
        grid.restart().resume();
        waitFor(() -> texts(steps.findViewById(R.id.gridView)).contains("烤箱预热200度烤20分钟"));
        shadowOf(steps).clickMenuItem(R.id.action_next);

        CreateCoverActivity cover = next(steps, CreateCoverActivity.class);
        ((ViewGroup) cover.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        takePhoto(cover, 800, 800);
        waitFor(() -> !UploadRecipeQueue.isUploading(draft));
        shadowOf(cover).clickMenuItem(R.id.action_upload);
        // Uploading ends with the cover screen finishing and starting home.
        waitFor(cover::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        // someone else looking at the dish now finds its recipe
        use(account("139123" + (40000 + ++people)));
        DishDetailActivity seen = Robolectric.buildActivity(DishDetailActivity.class, new Intent().putExtra("dish_id", did)).setup().get();
        ListView seenRows = (ListView) seen.findViewById(R.id.list);
        waitFor(() -> seenRows.getCount() > 0);
        View look = row(seenRows, DishDetailBean.class).findViewById(R.id.look_recipe);
        // The dish row now shows its button to look at the recipe.
        assertEquals(View.VISIBLE, look.getVisibility());
        look.performClick();
        ListView list = (ListView) next(seen, RecipeDetailActivity.class).findViewById(R.id.list);
        waitFor(() -> rows(list).contains("烤箱预热200度烤20分钟"));
        String shown = rows(list);
        // 高筋面粉 with 300g comes from the suggestion picked in the ingredient editor.
        assertTrue(shown, shown.contains("贝果") && shown.contains("高筋面粉") && shown.contains("300g"));
    }
}
