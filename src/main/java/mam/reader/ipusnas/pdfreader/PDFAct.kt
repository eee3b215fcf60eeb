/*
 * Opens a PDF in the Radaee viewer, resumes from the last saved page, and records reading
 * progress. On creation it reads the book id, path, password, title and URL from the launching
 * intent. It then looks up the stored page in the local last-read table and passes everything to
 * RadaeePDFManager.show. The viewer reports back through the listener methods: totalPage stores
 * the page count, lastRead updates the current page and posts a read percentage, and closed or the
 * back button saves the current page locally.
 */
package mam.reader.ipusnas.pdfreader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.radaee.preference.PreferenceManager
import com.radaee.reader.PDFViewAct
import com.radaee.util.QuizModel
import com.radaee.util.RadaeePDFManager

import mam.reader.ipusnas.API.API
import mam.reader.ipusnas.app.AksaramayaApp
import mam.reader.ipusnas.db.DBLastRead
import mam.reader.ipusnas.model.LastRead

import org.json.JSONObject

class PDFAct : AppCompatActivity(), PDFViewAct.RecomendationListener, PDFViewAct.ClosedListener {
    private lateinit var app:AksaramayaApp
    private lateinit var  dbLastRead:DBLastRead
    private  lateinit var pdfViewAct: PDFViewAct
    /**
     * Set from getLongExtra with a default of 0, so after onCreate it holds a number even when the
     * extra is absent.
     */
    private var bookId:Long? = 0
    private  var pdfFile:String? = ""
    private  var pdfPassword:String? = ""
    private  var pdfTitle:String? = ""
    private  var pdfUrl:String? = ""
    /**
     * Current page, treated as zero-based: it is the start page handed to show, and the percentage
     * adds one to it.
     */
    private var mPage: Int =0
    private  var totalPage:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dbLastRead = DBLastRead(this)

        app=application as AksaramayaApp
        // Registers this activity as the viewer's listener before show runs, so the page callbacks
        // below reach this activity.
        pdfViewAct = PDFViewAct.get().setRecomendationListener(this@PDFAct).setClosedListener(this@PDFAct)

        bookId = this.intent.getLongExtra("bookId",0)
        pdfFile = this.intent.getStringExtra("PDFPath")
        val bundle = this.intent.extras!!
        pdfPassword = bundle.getString("PDFPswd")
        pdfTitle = this.intent.getStringExtra("PDFTitle")
        pdfUrl = this.intent.getStringExtra("PDFUrl")

        // Store the PDF SDK license once, unless it is already registered
        if(PreferenceManager.getInstance().getString("license_key","") !=  "YOUR_LICENSE_KEY"){
            PreferenceManager.getInstance().putString("license_company","Example Company")
            PreferenceManager.getInstance().putString("license_email","admin@company.example")
            PreferenceManager.getInstance().putString("license_key","YOUR_LICENSE_KEY")
            PreferenceManager.getInstance().putInt("license_type",1)
        }

        // Must run before show, because mPage is passed to show as the starting page.
        getLastRead()

        var pdfManager = RadaeePDFManager()

        pdfManager.show(
                this,
                pdfFile,
                pdfPassword,
                pdfTitle,
                pdfUrl,
                bookId.toString(),
                mPage,
                true,
                app.getActiveUser()!!.id.toString(),
                "",
                ArrayList<QuizModel>()
        )

    }

    fun getLastRead(){
        var lastRead= bookId?.let { dbLastRead.getLastReadPdf(it) }
        if (lastRead != null) {
            // Reversing and breaking after the first item takes only the list's last entry; an
            // empty list leaves mPage at 0.
            for (item in lastRead.asReversed()) {
                app.log(this,"Page yang disimpan : "+ item.bookId+"/"+item.page)
                mPage= item.page
                break
            }
        }
        app.log(this,"SELECTED LAST PAGE " + mPage)
    }

    fun saveLastRead(page:Int) {
        var lastRead = LastRead()
        lastRead.bookId = bookId!!
        lastRead.page = page
        app.log(this,"Path Last Read : "+ bookId+"/"+ page)
        var success = dbLastRead.insertPdf(lastRead)
        app.log(this,"Status simpan : "+ success)
    }


    override fun recomendation() {

    }

    override fun closed(page: Int) {
        saveLastRead(page)
        finish()
    }

    /**
     * Each reported page both updates mPage and triggers a server update, using whatever totalPage
     * holds at that moment.
     */
    override fun lastRead(page: Int) {
        this.mPage = page
        updateReadPercentage()
    }

    override fun totalPage(page: Int) {
        this.totalPage = page
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The page is saved after super.onBackPressed begins finishing the activity; the rest of
        // this method still runs.
        saveLastRead(mPage)
    }

    fun updateReadPercentage() {
        val body = JSONObject()
        body.put("access_token", app.token)
        body.put("type", "Book")
        body.put("key", bookId)
        // Integer division: with mPage 4 and totalPage 10 this gives 5 * 100 / 10 = 50.
        body.put("read_percentage", (mPage + 1) * 100 / totalPage)
        val url = app.baseUrl + API.ITEM_UPDATE_READING_PERCENT

        val request = JsonObjectRequest(
                url,
                body,
                Response.Listener<JSONObject> { response -> app.log(this, response.toString()) },
                Response.ErrorListener { error: VolleyError -> app.log(this, error.toString()) })

        app.log(this, request.toString())
        app.log(this, body.toString())

        // The request is sent asynchronously; both the response and any error are only logged.
        app.getRequestQueue()!!.add(request)
    }

}
