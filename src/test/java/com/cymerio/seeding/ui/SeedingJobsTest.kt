/*
 * Exercises the seeding screens under Robolectric against a shared server reset before every test.
 * Each test signs in under its own number, seeds articles into SeedingEndpoints state where
 * needed, drives one screen, then checks either the result intent the screen set or what the
 * server recorded. The creation test runs the whole path: make a topic in its dialog, feed back a
 * picked picture and then its goods binding as two activity results, and send. The topic list and
 * article list have helpers that open the screen and wait until it has loaded the expected number
 * of rows.
 */
package com.cymerio.seeding.ui

import com.cymerio.auth.signIn
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.launch
import com.cymerio.auth.root
import com.cymerio.auth.routeIntent
import com.cymerio.auth.waitUntil
import com.cymerio.auth.app
import com.cymerio.auth.freshScreens
import com.cymerio.auth.startedOf
import android.content.Intent
import com.cymerio.component.seeding.SpuExtra
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.seeding.ui.dialog.PicMenuDialogFragment
import com.cymerio.seeding.ui.material.model.ArticleContent
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.ui.dialog.ProgressTextDialog
import org.robolectric.shadows.ShadowDialog
import com.cymerio.qassistant.texts
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.TopicModel
import com.cymerio.server.SeedingEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The seeding screens: creating an article with topics, picking topics and articles. */
@RunWith(RobolectricTestRunner::class)
class SeedingJobsTest {

    private val server = StandInServer.shared()
    /**
     * A getter, so every read looks up the server's current state and never keeps an object from
     * before a reset.
     */
    private val state get() = SeedingEndpoints.state(server)

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    /**
     * 0 while no adapter is set, so waits on the count simply keep polling.
     */
    private val RecyclerView.count get() = adapter?.itemCount ?: 0

    @Test
    fun createSeedingSendsTheArticleWithATopicMadeInTheDialog() {
        signIn(server, "13800000071")
        val create = launch<CreateSeedingActivity>(routeIntent("/seeding/create"))
        create.findViewById<View>(R.id.topicBtn).performClick()
        // The dialog is shown asynchronously, so it is waited for before its root is read.
        waitUntil { create.dialogOf(TopicDialogFragment::class.java) != null }
        val dialog = create.dialogOf(TopicDialogFragment::class.java)!!.root
        dialog.findViewById<EditText>(R.id.keyEt).setText("夏日穿搭")
        val topics = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Typing the keyword is expected to leave exactly one row, whose action button creates and
        // picks the topic.
        waitUntil { topics.count == 1 }
        topics.clickRow(0, R.id.actionBtn)
        waitUntil { create.findViewById<RecyclerView>(R.id.topicRecyclerView).count == 1 }
        // The topic must exist on the server, not only in the screen's list.
        assertTrue(state.topics.containsKey("夏日穿搭"))

        // A picture picked and bound to goods 101 goes out as the address it was uploaded to.
        create.findViewById<RecyclerView>(R.id.picRecyclerView).clickRow(0)
        // A real 2,000-byte file so that there is something to upload when sending.
        val picture = File(create.cacheDir, "seeding.png").apply { writeBytes(ByteArray(2_000) { (it % 83).toByte() }) }
        val media = LocalMedia().apply { path = picture.absolutePath; mimeType = "image/png" }
        // The picker result comes first, then the goods search result; the screen is expected to
        // have started both, and `!!` fails if either is missing.
        shadowOf(create).receiveResult(startedOf(PictureSelectorActivity::class.java)!!, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media)))
        // Binds the picked file's own path to spu 101; of the SpuExtra numbers, only 101 is
        // checked, through the content below.
        val bound = arrayListOf(SeedingGoods(picture.absolutePath, SpuExtra(101, 5900, 5900, 10, 300)))
        shadowOf(create).receiveResult(startedOf(SearchActivity::class.java)!!, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("list", bound))
        create.findViewById<EditText>(R.id.titleEt).setText("今日好物")
        create.findViewById<View>(R.id.sendBtn).performClick()
        // Sending uploads the picture and then posts the article, so the longer wait covers both
        // before the screen finishes.
        waitUntil(20_000) { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        assertEquals("今日好物", state.articles.single().desc)
        assertEquals("夏日穿搭", state.articles.single().topics)
        val content = state.articles.single().content
        // The content must hold the uploaded address and goods 101 and must not hold the local
        // path, which shows the path was replaced after the upload.
        assertTrue(content, content.contains("${server.url()}/laike-common/") && !content.contains(picture.absolutePath) && content.contains("101"))
    }

    /** /seeding/topic with a keyword typed, once its list shows the given number of rows. */
    private fun topicScreen(phone: String, keyword: String, rows: Int): TopicListActivity {
        signIn(server, phone)
        val screen = launch<TopicListActivity>(routeIntent("/seeding/topic"))
        screen.findViewById<EditText>(R.id.keyEt).setText(keyword)
        waitUntil(what = "$rows topic rows") { screen.findViewById<RecyclerView>(R.id.recyclerView).count == rows }
        return screen
    }

    @Test
    fun topicListReturnsThePickedTopic() {
        // The keyword gives two rows, and the second one's topic is the one expected back.
        val screen = topicScreen("13800000072", "穿搭", 2)
        screen.findViewById<RecyclerView>(R.id.recyclerView).clickRow(1, R.id.actionBtn)
        assertEquals("穿搭分享", shadowOf(screen).resultIntent.getParcelableExtra<TopicModel>("topic")!!.topic)
    }

    @Test
    fun topicListCreatesTheTypedTopicAndReturnsIt() {
        // The one row is the create row for the typed text.
        val screen = topicScreen("13800000078", "秋冬叠穿", 1)
        screen.findViewById<RecyclerView>(R.id.recyclerView).clickRow(0, R.id.actionBtn)
        // Creating the typed topic goes to the server before the screen closes, so the result is
        // read only after it finishes.
        waitUntil(what = "the screen to close") { screen.isFinishing }
        assertEquals("秋冬叠穿", shadowOf(screen).resultIntent.getParcelableExtra<TopicModel>("topic")!!.topic)
        assertTrue(state.topics.containsKey("秋冬叠穿"))
    }

    /**
     * Adds one article for a freshly signed-in user, with goods 101 and one picture written as
     * "spu@address", then waits for it to be the only row.
     */
    private fun articlesScreen(): SeedingArticlesActivity {
        val uid = signIn(server, "13800000073")
        state.add(uid, "春季上新", "101", "101@${server.url()}/img/101-1.png")
        val screen = launch<SeedingArticlesActivity>(routeIntent("/seeding/articles"))
        waitUntil { screen.findViewById<RecyclerView>(R.id.recyclerView).count == 1 }
        return screen
    }

    @Test
    fun seedingArticlesHandBackThePickedArticle() {
        val screen = articlesScreen()
        // Tapping use hands back the article's text under "content" and its pictures under
        // "pictures".
        screen.findViewById<RecyclerView>(R.id.recyclerView).clickRow(0, R.id.useBtn)
        val result = shadowOf(screen).resultIntent
        assertEquals("春季上新", result.getStringExtra("content"))
        val pictures = result.getParcelableArrayListExtra<SeedingGoods>("pictures")!!
        assertEquals(101, pictures.single().getSpuId())
    }

    @Test
    fun anArticlesGoodsListShowsItsGoods() {
        val screen = articlesScreen()
        screen.findViewById<RecyclerView>(R.id.recyclerView).clickRow(0, R.id.goodsTv)
        waitUntil { screen.dialogOf(ArticleGoodsListDialog::class.java) != null }
        val dialog = screen.dialogOf(ArticleGoodsListDialog::class.java)!!.root
        // The goods name appears only once the dialog has fetched the list, and only then is the
        // count title checked.
        waitUntil { dialog.texts().contains("纯棉T恤") }
        assertEquals("共1件商品", dialog.findViewById<TextView>(R.id.titleTv).text.toString())
    }

    @Test
    fun theArticlesOfAGoodsShowItsPriceAndGoodsAndHandThemBack() {
        val uid = signIn(server, "13800000077")
        state.add(uid, "棉麻衬衫上新", "102", "102@${server.url()}/img/102-1.png")
        // With spuId 102 passed, the list holds the articles for that goods, here the one just
        // added.
        val screen = launch<SeedingArticlesActivity>(routeIntent("/seeding/articles") { withString("spuId", "102") })
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.count == 1 }
        list.clickRow(0, R.id.goodsTv)
        // The goods label mixes price and earning for goods 102; it is read from row 0's view
        // holder.
        assertEquals("¥69/赚12", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.goodsTv).text.toString())
        waitUntil { screen.dialogOf(ArticleGoodsListDialog::class.java) != null }
        assertEquals("共1件商品", screen.dialogOf(ArticleGoodsListDialog::class.java)!!.root.findViewById<TextView>(R.id.titleTv).text.toString())
        list.clickRow(0, R.id.useBtn)
        val picture = shadowOf(screen).resultIntent.getParcelableArrayListExtra<SeedingGoods>("pictures")!!.single()
        // The handed-back picture's local path is the server address from the seeded entry, paired
        // with the goods name.
        assertEquals("${server.url()}/img/102-1.png" to "棉麻衬衫", picture.localPath to picture.goodsName)
        assertEquals(102, picture.getSpuId())
    }

    @Test
    fun goodsArticlesShareTheTappedArticle() {
        val uid = signIn(server, "13800000074")
        val article = state.add(uid, "T恤推荐", "101", "101@${server.url()}/img/101-1.png")
        val screen = launch<GoodsArticlesActivity>(routeIntent("/share2fg/articles") { withString("spuId", "101") })
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.count == 1 }
        list.clickRow(0, R.id.useBtn)
        // Tapping use is expected to make a download call to the server whose zcid is the seeded
        // article's id; the wait is the whole check.
        waitUntil { server.lastCall("udb/downzcimage")?.param("zcid") == article.id.toString() }
    }

    @Test
    fun shareFriendCopiesTheArticleToShare() {
        val uid = signIn(server, "13800000075")
        state.add(uid, "棉麻衬衫上新", "102", "102@${server.url()}/img/102-1.png")
        val screen = launch<ShareFriendActivity>(routeIntent("/share/friend") { withString("goods_id", "102") })
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.count == 1 }
        list.clickRow(0, R.id.btnShareFriend)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first clip item must be the article's text, which is what the share button copies.
        assertEquals("棉麻衬衫上新", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun picturePreviewMenuSavesAllPictures() {
        signIn(server, "13800000076")
        // The article is built in the test with a single picture for goods 101, so the pager shows
        // one page.
        val article = ArticleModel("9", "1", "好物", "", ArticleContent(listOf(PlantGoods("${server.url()}/img/101-1.png", "101"))), "", 1, null)
        val screen = launch<PicturePreviewActivity>(routeIntent("/seeding/pictures") {
            withParcelable("article", article)
            withInt("feature", 14)
        })
        // "1/1" means one page out of one, shown before any paging.
        assertEquals("1/1", screen.findViewById<TextView>(R.id.pageTv).text.toString())
        screen.findViewById<View>(R.id.menuBtn).performClick()
        waitUntil { screen.dialogOf(PicMenuDialogFragment::class.java) != null }
        screen.dialogOf(PicMenuDialogFragment::class.java)!!.root.findViewById<View>(R.id.saveAllBtn).performClick()
        // Save all is expected to bring up a ProgressTextDialog; its showing is taken as the save
        // having started.
        waitUntil { (ShadowDialog.getLatestDialog() as? ProgressTextDialog)?.isShowing == true }
    }
}
