/*
 * Stores downloaded magazines, their table-of-contents categories and favourite table-of-contents
 * entries in three SQLite tables, through one shared instance whose database handle comes from
 * DbAdapter. Callers get the instance from getInstance, and each data method calls checkOpen
 * before touching the database, so a handle that was closed is fetched again first. Each add,
 * update and delete of a single record first runs a select on the same key columns. It then
 * inserts only when no row matched, or updates and deletes only when one did. The read methods
 * turn rows back into Mo objects, and getMagazineDownloadList also calls
 * getMagazineTocCategoryList to attach each magazine's categories. All columns but _id are
 * declared text and matched with string arguments.
 */
package com.taltevel.frame.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardato.msme.data.mo.MoMagazine;
import com.gardato.msme.data.mo.MoMagazineDownloadObject;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.gardato.msme.data.mo.MoMagazineTocCategory;
import com.gardato.msme.data.mo.MoMagazineTocCategoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * Final with a private constructor, so the only instance comes from getInstance.
 */
public final class ProjDbAdapter {
    private static final String TAG = ProjDbAdapter.class.getSimpleName();

    public static final String K_AUTO_ID = "_id";

    public static final int PAGE_SIZE = 12;

    /* Table and column names */

    public static final String TableMagazineDownload = "TableMagazineDownload";
    public static final String TableMagazineTocCategory = "TableMagazineTocCategory";
    public static final String TableMagazineToc = "TableMagazineToc";

    /**
     * Static and shared by all callers; getInstance and checkOpen replace it whenever it is null
     * or no longer open.
     */
    private static SQLiteDatabase mDb;
    private final Context mCtx;
    /**
     * Created on the first getInstance call and set back to null by close, which makes isOpen
     * report false.
     */
    private static ProjDbAdapter instance = null;

    /*Table TableMagazineDownload*/
    private static String magazineId = "magazineId";
    private static String coverPageImageFilename = "coverPageImageFilename";
    private static String fullIssueFilename = "fullIssueFilename";
    private static String issueMonthYear = "issueMonthYear";
    private static String magDesc = "magDesc";
    private static String title = "title";

    /*Table TableMagazineTocCategory*/
    private static String categoryId = "categoryId";
    private static String coverImage = "coverImage";
    private static String description = "description";
    /**
     * For the ad columns the stored column name is the short string value, not the field's name,
     * so queries must go through these fields rather than spelled-out names.
     */
    private static String android10incHorizontalAds = "a10had";
    private static String android10incVerticalAds = "a10vad";
    private static String android7incHorizontalAds = "a7had";
    private static String android7incVerticalAds = "a7vad";
    private static String androidAdsLink = "adlink";

    /*Table TableMagazineToc*/
    private static String endPageNo = "endPageNo";
    private static String startPageNo = "startPageNo";
    private static String tocCategory = "tocCategory";
    private static String tocCategoryId = "tocCategoryId";
    private static String tocDescription = "tocDescription";
    private static String tocId = "tocId";
    private static String tocPageImage = "tocPageImage";
    private static String tocTitle = "tocTitle";
    private static String bolFavourite = "bolFavourite";


    /**
     * Schema text for the magazine table; because _id is autoincrement, SQLite does not hand out
     * an id again even after deleteAll empties the table.
     */
    public static final String TABLE_MAGAZINE_DOWNLOAD_SETTING =
            "CREATE TABLE IF NOT EXISTS "
                    + TableMagazineDownload
                    + " ("
                    + K_AUTO_ID + " integer primary key autoincrement, "

                    + magazineId + " text, "
                    + coverPageImageFilename + " text, "
                    + fullIssueFilename + " text, "
                    + issueMonthYear + " text, "
                    + magDesc + " text, "
                    + title + " text"

                    + ");";

    /**
     * Category rows carry the owning magazine id, so the same category id can be stored once per
     * magazine; addMagazineTocCategory checks the pair before inserting.
     */
    public static final String TABLE_MAGAZINE_TOC_CATEGORY_SETTING =
            "CREATE TABLE IF NOT EXISTS "
                    + TableMagazineTocCategory
                    + " ("
                    + K_AUTO_ID + " integer primary key autoincrement, "

                    + magazineId + " text, "
                    + categoryId + " text, "
                    + coverImage + " text, "
                    + description + " text,"
                    + android10incHorizontalAds + " text, "
                    + android10incVerticalAds + " text, "
                    + android7incHorizontalAds + " text, "
                    + android7incVerticalAds + " text, "
                    + androidAdsLink + " text "

                    + ");";


    /**
     * Favourite rows are looked up by the triple magazineId, categoryId and tocId, and
     * addFavMagazineToc writes the page position into tocId.
     */
    public static final String TABLE_MAGAZINE_TOC_SETTING =
            "CREATE TABLE IF NOT EXISTS "
                    + TableMagazineToc
                    + " ("
                    + K_AUTO_ID + " integer primary key autoincrement, "

                    + magazineId + " text, "
                    + categoryId + " text, "
                    + endPageNo + " text, "
                    + startPageNo + " text, "
                    + tocCategory + " text, "
                    + tocCategoryId + " text, "
                    + tocDescription + " text, "
                    + tocId + " text, "
                    + tocPageImage + " text, "
                    + tocTitle + " text"

                    + ");";


    /**
     * Returns the single instance, refetching the shared handle if it is null or closed. The
     * instance keeps the Context from its first creation; a later context is only passed to
     * DbAdapter.getInstance when the handle has to be refetched here.
     */
    public static ProjDbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new ProjDbAdapter(context);
        }

        if (mDb == null || mDb.isOpen() == false) {
            mDb = DbAdapter.getInstance(context);
        }

        return instance;
    }

    private ProjDbAdapter(Context context) {
        this.mCtx = context;
        mDb = DbAdapter.getInstance(context);
    }

    /**
     * Closes through DbAdapter and drops the instance, so the next getInstance builds a new one;
     * mDb is kept and is replaced later only if it is null or no longer open.
     */
    public synchronized static void close() {
        DbAdapter.close();
        instance = null;
    }

    public void open() {
        DbAdapter.open();
    }

    /**
     * Uses the Context captured at construction, not the caller's, to refetch a null or closed
     * handle.
     */
    public void checkOpen() {
        if (mDb == null || mDb.isOpen() == false) {
            mDb = DbAdapter.getInstance(mCtx);
        }
    }

    /**
     * Reports only whether an instance exists, not whether the database handle is open: false
     * after close, true after any getInstance.
     */
    public static boolean isOpen() {
        boolean openStatus = true;

        if (instance == null) {
            openStatus = false;
        }

        return openStatus;
    }

    /**
     * Delete all
     */
    public void deleteAll() {
        checkOpen();

        // Removes every row of the three tables; the tables themselves stay.
        mDb.delete(TableMagazineDownload, null, null);
        mDb.delete(TableMagazineTocCategory, null, null);
        mDb.delete(TableMagazineToc, null, null);
    }

    /**
     * Inserts the magazine row only when none has this id, then always hands the category to
     * addMagazineTocCategory under the same id. Returns false only when either argument is null;
     * an existing magazine row is left unchanged, and the result is true whether or not a row was
     * written.
     */
    public synchronized boolean addMagazineDownlaod(MoMagazine moMagazine, MoMagazineTocCategory moMagazineTocCategory) {
        boolean result = false;

        if (moMagazine != null && moMagazineTocCategory != null) {
            checkOpen();

            /*check if exist then insert on to magazine download*/
            String sql = "select * from " + TableMagazineDownload + " where "
                    + magazineId + " = ?  ";
            // String.valueOf turns a null id into the text "null", which does not match a row
            // whose magazineId was stored as NULL by ContentValues.
            Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(moMagazine.getMagazineId())});


            if (cur == null || cur.getCount() == 0) {
                Log.v(TAG, "==========>add++++ mid:" + moMagazine.getMagazineId() + "  cid:" + moMagazineTocCategory.getCategoryId());

                ContentValues values = new ContentValues();
                values.put(magazineId, moMagazine.getMagazineId());
                values.put(coverPageImageFilename, moMagazine.getCoverPageImageFilename());
                values.put(fullIssueFilename, moMagazine.getFullIssueFilename());
                values.put(issueMonthYear, moMagazine.getIssueMonthYear());

                values.put(magDesc, moMagazine.getMagDesc());
                values.put(title, moMagazine.getTitle());

                mDb.insert(TableMagazineDownload, null, values);
            }
            if (cur != null) {
                cur.close();
            }


            // Runs even when the magazine row already existed, so a new category for a stored
            // magazine is still added.
            addMagazineTocCategory(moMagazine.getMagazineId(), moMagazineTocCategory);
            result = true;
        }

        return result;
    }


    /**
     * Inserts one category row for the pair (mid, category id) unless that pair is already stored;
     * the same category under another magazine id gets its own row. Returns false only for a null
     * category.
     */
    public synchronized boolean addMagazineTocCategory(String mid, MoMagazineTocCategory moMagazineTocCategory) {
        boolean result = false;

        if (moMagazineTocCategory == null) {
            result = false;
        } else {
            checkOpen();

            /*check if exist then insert on to magazine toc category*/
            String sql = "select * from " + TableMagazineTocCategory + " where "
                    + magazineId + " = ? and  "
                    + categoryId + " = ?  ";
            Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid),
                    String.valueOf(moMagazineTocCategory.getCategoryId())});


            if (cur == null || cur.getCount() == 0) {
                Log.v(TAG, "==========>add++++ mid:" + mid + "  cid:" + moMagazineTocCategory.getCategoryId());

                ContentValues values = new ContentValues();
                values.put(magazineId, mid);

                values.put(categoryId, moMagazineTocCategory.getCategoryId());
                values.put(coverImage, moMagazineTocCategory.getCoverImage());
                values.put(description, moMagazineTocCategory.getDescription());

                values.put(android10incHorizontalAds, moMagazineTocCategory.getAndroid10incHorizontalAds());
                values.put(android10incVerticalAds, moMagazineTocCategory.getAndroid10incVerticalAds());
                values.put(android7incHorizontalAds, moMagazineTocCategory.getAndroid7incHorizontalAds());

                values.put(android7incVerticalAds, moMagazineTocCategory.getAndroid7incVerticalAds());
                values.put(androidAdsLink, moMagazineTocCategory.getAndroidAdsLink());

                mDb.insert(TableMagazineTocCategory, null, values);
            }
            if (cur != null) {
                cur.close();
            }

            result = true;
        }

        return result;
    }

    /**
     * Get the downloaded magazines stored for the given magazine id, each with its toc categories.
     */
    public synchronized List<MoMagazineDownloadObject> getMagazineDownloadList(String mid) {
        // Stays empty when no row matches, so callers get an empty list rather than null.
        List<MoMagazineDownloadObject> tempMagazineList = new ArrayList<MoMagazineDownloadObject>();

        checkOpen();

        String sql = "select * from " + TableMagazineDownload + " where "
                + magazineId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid)});

        if (cur != null && cur.getCount() > 0) {

            tempMagazineList = new ArrayList<MoMagazineDownloadObject>();
            while (cur.moveToNext()) {
                // magazineId is not read back from the row; the mid argument is given to the
                // MoMagazineDownloadObject instead.
                MoMagazine tempMagazine = new MoMagazine();

                String mCoverPageImageFilename = cur.getString(cur.getColumnIndex(coverPageImageFilename));
                String mFullIssueFilename = cur.getString(cur.getColumnIndex(fullIssueFilename));
                String mIssueMonthYear = cur.getString(cur.getColumnIndex(issueMonthYear));
                String mMagDesc = cur.getString(cur.getColumnIndex(magDesc));
                String mTitle = cur.getString(cur.getColumnIndex(title));

                tempMagazine.setCoverPageImageFilename(mCoverPageImageFilename);
                tempMagazine.setFullIssueFilename(mFullIssueFilename);
                tempMagazine.setIssueMonthYear(mIssueMonthYear);
                tempMagazine.setMagDesc(mMagDesc);
                tempMagazine.setTitle(mTitle);

                // Queries the category table once per magazine row; this nested call takes the
                // same object lock, which Java allows because monitors are reentrant.
                List<MoMagazineTocCategory> magazineCategoryList = getMagazineTocCategoryList(mid);
                MoMagazineTocCategoryList tempMoMagazineTocCategoryList = new MoMagazineTocCategoryList();
                tempMoMagazineTocCategoryList.setMagazineCategoryList(magazineCategoryList);


                MoMagazineDownloadObject tempDownloadObj = new MoMagazineDownloadObject(mid, tempMagazine);
                tempDownloadObj.setMagazineCategoryList(tempMoMagazineTocCategoryList);
                tempDownloadObj.setMoDownloadStatus(2);

                tempMagazineList.add(tempDownloadObj);


            }
            cur.close();
            return tempMagazineList;

        } else {
            if (cur != null) {
                cur.close();
            }
            return tempMagazineList;
        }

    }

    /**
     * Returns the categories stored for mid in the order the cursor yields them, or an empty list
     * when none match; the magazine id is not set on the returned objects.
     */
    public synchronized List<MoMagazineTocCategory> getMagazineTocCategoryList(String mid) {
        List<MoMagazineTocCategory> tempMagazineTocCategoryList = new ArrayList<MoMagazineTocCategory>();
        checkOpen();

        String sql = "select * from " + TableMagazineTocCategory + " where "
                + magazineId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid)});
        List<MoMagazineTocCategory> tempMagazineList = new ArrayList<MoMagazineTocCategory>();
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                MoMagazineTocCategory tempMagazineTocCategory = new MoMagazineTocCategory();

                // getColumnIndex returns -1 for an unknown column and getString then throws, so
                // these names must match the create statement.
                String mCategoryId = cur.getString(cur.getColumnIndex(categoryId));
                String mCoverImage = cur.getString(cur.getColumnIndex(coverImage));
                String mDescription = cur.getString(cur.getColumnIndex(description));

                String mAndroid10incHorizontalAds = cur.getString(cur.getColumnIndex(android10incHorizontalAds));
                String mAndroid10incVerticalAds = cur.getString(cur.getColumnIndex(android10incVerticalAds));
                String mAndroid7incHorizontalAds = cur.getString(cur.getColumnIndex(android7incHorizontalAds));
                String mAndroid7incVerticalAds = cur.getString(cur.getColumnIndex(android7incVerticalAds));

                String mAndroidAdsLink = cur.getString(cur.getColumnIndex(androidAdsLink));


                tempMagazineTocCategory.setCategoryId(mCategoryId);
                tempMagazineTocCategory.setCoverImage(mCoverImage);
                tempMagazineTocCategory.setDescription(mDescription);

                tempMagazineTocCategory.setAndroid10incHorizontalAds(mAndroid10incHorizontalAds);
                tempMagazineTocCategory.setAndroid10incVerticalAds(mAndroid10incVerticalAds);
                tempMagazineTocCategory.setAndroid7incHorizontalAds(mAndroid7incHorizontalAds);
                tempMagazineTocCategory.setAndroid7incVerticalAds(mAndroid7incVerticalAds);

                tempMagazineTocCategory.setAndroidAdsLink(mAndroidAdsLink);

                tempMagazineList.add(tempMagazineTocCategory);

            }
            cur.close();
            return tempMagazineList;

        } else {
            if (cur != null) {
                cur.close();
            }
            return tempMagazineList;
        }

    }

    /**
     * Rewrites the stored magazine row with moMagazine's values. The download table is keyed by
     * magazine id alone. Returns false only when an argument is null, otherwise true.
     */
    public synchronized boolean updateMagazineDownload(MoMagazine moMagazine, MoMagazineTocCategory moMagazineTocCategory) {

        if (moMagazine == null || moMagazineTocCategory == null) {
            return false;
        }

        // Only the descriptive columns are rewritten; magazineId stays as the key, and the
        // category argument takes part only in the null check.
        checkOpen();
        String condition = magazineId + " = ?  ";

        String sql = "select * from " + TableMagazineDownload + " where "
                + magazineId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(moMagazine.getMagazineId())});

        // No row is created when the id is absent; the select only decides whether update runs.
        if (cur != null && cur.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(coverPageImageFilename, moMagazine.getCoverPageImageFilename());
            values.put(fullIssueFilename, moMagazine.getFullIssueFilename());
            values.put(issueMonthYear, moMagazine.getIssueMonthYear());
            values.put(magDesc, moMagazine.getMagDesc());
            values.put(title, moMagazine.getTitle());

            // getMagazineId() + "" gives the same text as String.valueOf in the select, "null"
            // included, so the update targets the rows the select counted.
            mDb.update(TableMagazineDownload, values, condition, new String[]{moMagazine.getMagazineId() + ""});
        }
        if (cur != null) {
            cur.close();
        }

        return true;
    }

    /**
     * Deletes the stored magazine row, keyed by magazine id alone. Returns false only when an
     * argument is null, otherwise true.
     */
    public synchronized boolean deleteMagazineDownload(MoMagazine moMagazine, MoMagazineTocCategory moMagazineTocCategory) {
        if (moMagazine == null || moMagazineTocCategory == null) {
            return false;
        }

        checkOpen();

        String condition = magazineId + " = ?  ";

        String sql = "select * from " + TableMagazineDownload + " where "
                + magazineId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(moMagazine.getMagazineId())});

        if (cur != null && cur.getCount() > 0) {
            // Removes every row with this id; the magazine's category rows stay in their own
            // table.
            mDb.delete(TableMagazineDownload, condition, new String[]{moMagazine.getMagazineId() + ""});
        }
        if (cur != null) {
            cur.close();
        }

        return true;
    }


    /**
     * Stores a favourite entry under (mid, cid, pagePosition). The tocId column gets pagePosition
     * as text, not moMagazineToc.getTocId(), and the duplicate check uses that same value:
     * pagePosition 5 is stored and looked up as "5". Returns false only for a null entry.
     */
    public synchronized boolean addFavMagazineToc(String mid, String cid, MoMagazineToc moMagazineToc, int pagePosition) {
        boolean result = false;
        if (moMagazineToc == null) {
            result = false;
        } else {
            checkOpen();

            /*check if exist then insert on to magazine toc*/
            String sql = "select * from " + TableMagazineToc + " where "
                    + magazineId + " = ? and  "
                    + categoryId + " = ?  and  "
                    + tocId + " = ?  ";
            Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid), String.valueOf(cid),
                    String.valueOf(pagePosition)});

            if (cur == null || cur.getCount() == 0) {
                Log.v(TAG, "==========>add++++ mid:" + mid + "  cid:" + cid + "  tid:" + moMagazineToc.getTocId());

                ContentValues values = new ContentValues();
                values.put(magazineId, mid);
                values.put(categoryId, cid);
                values.put(endPageNo, moMagazineToc.getEndPageNo());
                values.put(startPageNo, moMagazineToc.getStartPageNo());
                values.put(tocCategory, moMagazineToc.getTocCategory());
                values.put(tocCategoryId, moMagazineToc.getTocCategoryId());
                values.put(tocDescription, moMagazineToc.getTocDescription());
                values.put(tocId, pagePosition + "");

                values.put(tocPageImage, moMagazineToc.getTocPageImage());
                values.put(tocTitle, moMagazineToc.getTocTitle());


                mDb.insert(TableMagazineToc, null, values);
            }
            if (cur != null) {
                cur.close();
            }

            result = true;
        }

        return result;
    }

    /**
     * True when a row matches all three keys; tid must be the page-position text that
     * addFavMagazineToc stored, such as "5".
     */
    public synchronized boolean checkFavMagazineTocList(String mid, String cid, String tid) {
        boolean bolFav = false;

        checkOpen();

        String sql = "select * from " + TableMagazineToc + " where "
                + magazineId + " = ? and  "
                + categoryId + " = ?  and  "
                + tocId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid), String.valueOf(cid), String.valueOf(tid)});
        if (cur != null && cur.getCount() > 0) {
            bolFav = true;

        }
        if (cur != null) {
            cur.close();
        }

        return bolFav;
    }

    /**
     * Reads back the favourites of one magazine category, empty when none match. Each returned
     * entry's tocId holds the stored page position, so passing that entry to updateFavMagazineToc,
     * or its tocId to deleteFavMagazineToc, finds the same row.
     */
    public synchronized List<MoMagazineToc> getMagazineTocList(String mid, String cid) {
        List<MoMagazineToc> tempMagazineTocList = new ArrayList<MoMagazineToc>();
        checkOpen();

        String sql = "select * from " + TableMagazineToc + " where "
                + magazineId + " = ? and  "
                + categoryId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid), String.valueOf(cid)});

        if (cur != null && cur.getCount() > 0) {
            tempMagazineTocList = new ArrayList<MoMagazineToc>();
            while (cur.moveToNext()) {
                MoMagazineToc tempMagazineToc = new MoMagazineToc();

                String endPNo = cur.getString(cur.getColumnIndex(endPageNo));
                String startPNo = cur.getString(cur.getColumnIndex(startPageNo));
                String tCategory = cur.getString(cur.getColumnIndex(tocCategory));
                String tCid = cur.getString(cur.getColumnIndex(tocCategoryId));
                String tDesc = cur.getString(cur.getColumnIndex(tocDescription));
                String tid = cur.getString(cur.getColumnIndex(tocId));
                String tPimg = cur.getString(cur.getColumnIndex(tocPageImage));
                String tTitle = cur.getString(cur.getColumnIndex(tocTitle));


                tempMagazineToc.setEndPageNo(endPNo);
                tempMagazineToc.setStartPageNo(startPNo);
                tempMagazineToc.setTocCategory(tCategory);
                tempMagazineToc.setTocCategoryId(tCid);
                tempMagazineToc.setTocDescription(tDesc);
                tempMagazineToc.setTocId(tid);
                tempMagazineToc.setTocPageImage(tPimg);

                tempMagazineToc.setTocTitle(tTitle);


                tempMagazineTocList.add(tempMagazineToc);

            }
            cur.close();
            return tempMagazineTocList;

        } else {
            if (cur != null) {
                cur.close();
            }
            return tempMagazineTocList;
        }

    }

    /**
     * Rewrites the descriptive columns of the row matched by mid, cid and
     * moMagazineToc.getTocId(); nothing changes when no row matches. Returns false only for a null
     * entry.
     */
    public synchronized boolean updateFavMagazineToc(String mid, String cid, MoMagazineToc moMagazineToc) {
        boolean result = false;

        if (moMagazineToc != null) {
            checkOpen();
		    /*condition used for updates*/
            String condition = magazineId + " = ?  "
                    + "  and "
                    + categoryId + " = ?  "
                    + "  and "
                    + tocId + " = ?  ";
            String sql = "select * from " + TableMagazineToc + " where "
                    + magazineId + " = ? and  "
                    + categoryId + " = ?  and  "
                    + tocId + " = ?  ";
            Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid), String.valueOf(cid),
                    String.valueOf(moMagazineToc.getTocId())});

            if (cur != null && cur.getCount() > 0) {
                // Every column but the keys takes the entry's values, as addFavMagazineToc wrote them.
                ContentValues values = new ContentValues();
                values.put(endPageNo, moMagazineToc.getEndPageNo());
                values.put(startPageNo, moMagazineToc.getStartPageNo());
                values.put(tocCategory, moMagazineToc.getTocCategory());
                values.put(tocCategoryId, moMagazineToc.getTocCategoryId());
                values.put(tocDescription, moMagazineToc.getTocDescription());
                values.put(tocPageImage, moMagazineToc.getTocPageImage());
                values.put(tocTitle, moMagazineToc.getTocTitle());

                // The key columns are not in values, so the row keeps its magazineId, categoryId
                // and tocId.
                mDb.update(TableMagazineToc, values, condition, new String[]{mid + "", cid, moMagazineToc.getTocId()});
            }
            if (cur != null) {
                cur.close();
            }
            result = true;
        }
        return result;
    }

    /**
     * Deletes the favourite matching all three keys and returns true whether or not such a row
     * existed.
     */
    public synchronized boolean deleteFavMagazineToc(String mid, String cid, String tid) {

        checkOpen();

        String condition = magazineId + " = ?  " + "  and "
                + categoryId + " = ?  " + "  and "
                + tocId + " = ?  ";

        String sql = "select * from " + TableMagazineToc + " where "
                + magazineId + " = ? and  "
                + categoryId + " = ?  and  "
                + tocId + " = ?  ";
        Cursor cur = mDb.rawQuery(sql, new String[]{String.valueOf(mid), String.valueOf(cid), String.valueOf(tid)});

        if (cur != null && cur.getCount() > 0) {
            mDb.delete(TableMagazineToc, condition, new String[]{mid + "", cid, tid});
        }
        if (cur != null) {
            cur.close();
        }

        return true;
    }

}
