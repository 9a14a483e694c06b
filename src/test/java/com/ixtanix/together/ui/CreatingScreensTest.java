/*
 * Robolectric tests drive the recipe, dish and rating creating screens through real clicks,
 * answered camera requests and forwarded activity results, then check what reached the server or
 * the local draft store. Before each test, signIn picks an account that both post and the screens
 * act as. Screens are chained by building each next activity from the intent the previous one
 * started, because Robolectric records started intents without launching them, and results go back
 * through receiveResult. takePhoto, draft, row, myDish and reread are shared helpers that feed
 * input and read back results, and every upload check polls with waitFor because the uploads run
 * in the background.
 */
package com.ixtanix.together.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.new_ui.CreateRecipeIngredientNewAcitvity;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.widget.DishLineWidget;

import com.ixtanix.together.util.upload.UploadRecipeQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** The screens that make recipes, dishes and pictures against the replacement server. */
public class CreatingScreensTest extends JobTest {
    /**
     * The account every test acts as; it is passed to post so that direct requests are made as the
     * same user the screens use.
     */
    private String[] me;

    @Before
    public void signIn() throws Exception {
        // use selects the account for the app, so the screens and the direct post calls work as
        // one user.
        me = account("13912345678");
        use(me);
    }

    /** Chooses "take a photo" in the picker the screen showed and hands back a w x h picture. */
    private static void takePhoto(Activity activity, int w, int h) {
        // The latest dialog is the picker opened by the click just before this call, and item 0 is
        // the take-a-photo entry, which makes the screen start the camera for a result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
        // The camera never runs: its request is taken from the shadow and answered with RESULT_OK
        // and a bitmap in the data extra, so the screen goes down its normal path with a w x h
        // picture.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void clipPhotoReturnsASquareCropThatTheRatingUploads() throws Exception {
        // The recipe is posted straight to the server with empty step, ingredient and tag lists,
        // only so the rating screen has a recipe id to comment on.
        String rid = post(me, "/recipe/upload", "title", "吐司", "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
        UploadRecipeCommentActivity caller = Robolectric.buildActivity(UploadRecipeCommentActivity.class,
                new Intent().putExtra("recipe_id", rid)).setup().get();
        caller.findViewById(R.id.step_image).performClick();
        takePhoto(caller, 600, 400);
        // A 600 x 400 photo is not square, so the rating screen next asks the clip screen for a
        // result, and the asserted request code is the one that result must come back under.
        ShadowActivity.IntentForResult toClip = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10004, toClip.requestCode);

        // The clip screen is built from the exact intent the caller started, so it gets the same
        // extras, including the photo to crop.
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, toClip.intent).setup().get();
        shadowOf(clip).clickMenuItem(R.id.action_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Passing the caller's original intent makes the clip result arrive as the answer to that
        // request code.
        shadowOf(caller).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        caller.findViewById(R.id.upload_button).performClick();
        // The upload runs in the background and the screen closes afterwards, so the server is
        // read only once it is finishing.
        waitFor(() -> caller.isFinishing());
        // The rating is the first comment listed for the recipe, and its image URL is downloaded
        // and decoded.
        JSONObject rating = post(me, "/comment/all", "rid", rid).getJSONObject("result").getJSONArray("cs").getJSONObject(0);
        InputStream in = new URL(rating.getString("iu")).openStream();
        Bitmap uploaded = BitmapFactory.decodeStream(in);
        // Only equal sides are checked, so any 600 x 400 input that comes back with width equal to
        // height has passed through the crop.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
    }

    /** The row the list's adapter builds for the first item of the type, as the list would build it, or null. */
    private static View row(AbsListView list, Class<?> type) {
        // For a ListView both getCount and getItemAtPosition count header and footer views, so i
        // is the position the wrapped adapter expects.
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                // getView with a null convertView builds a new row rather than the one on screen,
                // so clicks on it run the listeners the adapter sets.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** A saved draft whose basic info passes the checks. */
    private static RecipeBean draft(String title) {
        // The caller changes fields on this same object and saves it again, so local_id is the key
        // for every later lookup.
        RecipeBean r = new RecipeBean();
        r.buildDraft();
        r.title = title;
        r.de = "松软";
        r.rc = new CategoryBean();
        r.rc.id = "1";
        r.rc.n = "面包";
        // One named group with no items is enough for the checks, and it gives the ingredient
        // tests a group to replace.
        RecipeBean.IngredientGroupBean g = new RecipeBean.IngredientGroupBean();
        g.groupname = "主料";
        r.igds.add(g);
        // The draft is saved before it is returned, so a screen opened with r.local_id finds it in
        // the repository.
        DraftRepository.getInstance(App.app).saveDraft(r);
        return r;
    }

    /** My dish with that text, as the server lists it, or null. */
    private JSONObject myDish(String de) throws Exception {
        // Dishes are matched by their text, not position, so other entries in the list do not
        // matter, and null while the new dish is not yet listed lets waitFor poll on this.
        JSONArray ds = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds");
        for (int i = 0; i < ds.length(); i++) {
            if (de.equals(ds.getJSONObject(i).getString("de"))) {
                return ds.getJSONObject(i);
            }
        }
        return null;
    }

    private static RecipeBean reread(RecipeBean r) {
        // Reads a fresh copy from the draft store, so the asserts see what the screens saved
        // rather than the object the test built.
        return DraftRepository.getInstance(App.app).getRecipe(r.local_id);
    }

    @Test
    public void createDishFromTheUploadPanelUploadsPhotoAndText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.upload_dish).performClick();
        // The home screen only starts the dish screen, so that screen is built from the intent the
        // home shadow recorded.
        CreateDishActivity screen = Robolectric.buildActivity(CreateDishActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.add_image).performClick();
        takePhoto(screen, 600, 400);
        // the photo goes up at once; the user writes once it no longer shows "上传中"
        waitFor(() -> !texts(screen.findViewById(R.id.images)).contains("上传中"));
        ((EditText) screen.findViewById(R.id.des)).setText("第一次烤的吐司");
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        waitFor(() -> screen.isFinishing());
        // the upload queue goes on after the screen has closed
        waitFor(() -> myDish("第一次烤的吐司") != null);
        JSONObject dish = myDish("第一次烤的吐司");
        String url = dish.getJSONArray("ius").getJSONObject(0).getString("iu");
        // The server image keeps the 600-pixel width of the taken photo.
        assertEquals(600, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
    }

    @Test
    public void dishSetFromTheHomeDishRowListsAllDishes() throws Exception {
        // The image URL points at the test host, and the id is read from the first entry of
        // /dish/all, which is the dish the click below must open.
        post(me, "/dish/upload", "des", "可颂", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        String id = post(me, "/dish/all").getJSONObject("result").getJSONArray("ds").getJSONObject(0).getString("id");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rows = (ListView) home.findViewById(R.id.list);
        // the home sections and the newest recipes come in two answers, in either order
        waitFor(() -> row(rows, RecipeHomeBean.HeaderBean.class) != null);
        // The HeaderBean row is the home dish row, and its linear view is the one whose click
        // starts the dish set screen.
        row(rows, RecipeHomeBean.HeaderBean.class).findViewById(R.id.linear).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DishSetActivity.class.getName(), next.getComponent().getClassName());

        DishSetActivity screen = Robolectric.buildActivity(DishSetActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The list is ready once it holds more items than headers and footers, and the first real
        // item sits right after the headers.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((DishLineWidget) first).leftWidget.performClick();
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("dish_id"));
    }

    @Test
    public void createRecipeBasicInfoFromADishStartsADraftForIt() throws Exception {
        post(me, "/dish/upload", "des", "我的贝果", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        String did = myDish("我的贝果").getString("id");
        DishDetailActivity dish = Robolectric.buildActivity(DishDetailActivity.class, new Intent().putExtra("dish_id", did)).setup().get();
        ListView rows = (ListView) dish.findViewById(R.id.list);
        waitFor(() -> rows.getCount() > 0);
        // The upload_recipe button of the dish detail row starts the basic info screen with the
        // dish attached.
        row(rows, DishDetailBean.class).findViewById(R.id.upload_recipe).performClick();

        CreateRecipeBasicInfoActivity screen = Robolectric.buildActivity(CreateRecipeBasicInfoActivity.class,
                shadowOf(dish).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.recipe_name)).setText("贝果");
        ((EditText) screen.findViewById(R.id.descripe)).setText("有嚼劲");
        screen.findViewById(R.id.type).performClick();
        // The type picker is a dialog whose list fills in the background, so its first category is
        // clicked on a freshly built row once it has items.
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitFor(() -> types.getAdapter().getCount() > 0);
        types.getAdapter().getView(0, null, types).performClick();
        ((ViewGroup) screen.findViewById(R.id.material_group)).getChildAt(0).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("recipe_ingredient", draft("x").igds));
        shadowOf(screen).clickMenuItem(R.id.action_next);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateRecipeStepActivity.class.getName(), next.getComponent().getClassName());
        // action_next saves a draft and starts the step screen with its local id. The saved title
        // and the did equal to the dish id show the draft was started for this dish.
        RecipeBean saved = DraftRepository.getInstance(App.app).getRecipe(next.getLongExtra("recipe_local_id", 0));
        assertEquals("贝果", saved.title);
        assertEquals(did, saved.did);
    }

    @Test
    public void editRecipeStepAddsAStepWithItsUploadedPicture() throws Exception {
        RecipeBean r = draft("吐司");
        // The step screen is kept as a controller so its lifecycle can be replayed later to make
        // it show the saved draft again.
        ActivityController<CreateRecipeStepActivity> steps = Robolectric.buildActivity(CreateRecipeStepActivity.class,
                new Intent().putExtra("recipe_local_id", r.local_id)).setup();
        steps.get().findViewById(R.id.add_step).performClick();
        EditRecipeStepActivity screen = Robolectric.buildActivity(EditRecipeStepActivity.class,
                shadowOf(steps.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.content)).setText("揉面");
        screen.findViewById(R.id.step_image).performClick();
        takePhoto(screen, 600, 400);
        // The picture uploads in the background and fills iu of the first step in the stored
        // draft, so the repository is polled rather than the screen.
        waitFor(() -> reread(r).steps.get(0).iu != null);
        // the upload queue is one for the process: let it finish before the next test uses it
        waitFor(() -> !UploadRecipeQueue.isUploading(r.local_id));
        shadowOf(screen).clickMenuItem(R.id.action_confirm);

        String iu = reread(r).steps.get(0).iu;
        assertEquals(600, BitmapFactory.decodeStream(new URL(iu).openStream()).getWidth());
        // pause, stop, restart and resume replay a return to the step grid, after which it must
        // list the new step text.
        steps.pause().stop().restart().resume();
        waitFor(() -> texts(steps.get().findViewById(R.id.gridView)).contains("揉面"));
    }

    @Test
    public void editRecipeBasicInfoSavesTheNewTitleForTheStepGrid() throws Exception {
        RecipeBean r = draft("吐司");
        ActivityController<CreateRecipeStepActivity> steps = Robolectric.buildActivity(CreateRecipeStepActivity.class,
                new Intent().putExtra("recipe_local_id", r.local_id)).setup();
        // The first String item of the grid is the cell whose click opens the basic info editor,
        // as the next line expects.
        row((GridView) steps.get().findViewById(R.id.gridView), String.class).performClick();
        EditRecipeBasicInfoActivity screen = Robolectric.buildActivity(EditRecipeBasicInfoActivity.class,
                shadowOf(steps.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.recipe_name)).setText("全麦吐司");
        shadowOf(screen).clickMenuItem(R.id.action_confirm);

        // Confirm saves and closes at once, so finishing is asserted directly, with no waiting as
        // on the upload screens.
        assertTrue(screen.isFinishing());
        steps.pause().stop().restart().resume();
        waitFor(() -> texts(steps.get().findViewById(R.id.gridView)).contains("全麦吐司"));
    }

    @Test
    public void myDraftFromSettingsReopensADraftInTheStepGrid() throws Exception {
        RecipeBean r = draft("法棍");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.draft).performClick();
        MyDraftActivity screen = Robolectric.buildActivity(MyDraftActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // More than one draft may be listed, so the title is checked first and the position is
        // then found by local_id.
        assertTrue(texts(list).contains("法棍"));
        int at = 0;
        while (((RecipeBean) list.getItemAtPosition(at)).local_id != r.local_id) {
            at++;
        }
        // performItemClick goes through the list's item click listener, as a tap would.
        shadowOf(list).performItemClick(at);
        assertEquals(r.local_id, shadowOf(screen).getNextStartedActivity().getLongExtra("recipe_local_id", 0));
    }

    @Test
    public void ingredientEditorReturnsTheTypedGroupsToTheBasicInfo() throws Exception {
        RecipeBean r = draft("吐司");
        // The helper's empty group is removed and the draft saved again, so any group found after
        // confirm must come from the editor.
        r.igds.clear();
        DraftRepository.getInstance(App.app).saveDraft(r);
        EditRecipeBasicInfoActivity caller = Robolectric.buildActivity(EditRecipeBasicInfoActivity.class,
                new Intent().putExtra("recipe_local_id", r.local_id)).setup().get();
        ((ViewGroup) caller.findViewById(R.id.material_group)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10006, open.requestCode);

        CreateRecipeIngredientNewAcitvity editor = Robolectric.buildActivity(CreateRecipeIngredientNewAcitvity.class, open.intent).setup().get();
        ((EditText) editor.findViewById(R.id.ingredient_name)).setText("面粉");
        ((EditText) editor.findViewById(R.id.ingredient_dosage)).setText("250g");
        shadowOf(editor).clickMenuItem(R.id.action_confirm);
        // The editor's own result code and intent are forwarded, so the caller handles exactly
        // what the editor set.
        shadowOf(caller).receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Confirming the basic info writes the returned groups into the stored draft, which is
        // read back below.
        shadowOf(caller).clickMenuItem(R.id.action_confirm);

        RecipeBean.IngredientBean item = reread(r).igds.get(0).items.get(0);
        assertEquals("面粉", item.ti);
        assertEquals("250g", item.dg);
    }
}
