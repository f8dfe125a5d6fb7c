/*
 * Reads and writes the download_info table through DownloadDbHelper, with one row per thread id
 * and URL holding the bytes completed, so progress outlives the process. Each method gets its own
 * database handle from the helper.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {

    private DownloadDbHelper helper;

    public DownloadInfoDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    /**
     * 插入数据。
     *
     * @param info 下载的数据实体对象
     */
    public void insert(DownloadInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "insert into download_info(thread_id,compelete_size,url) values (?,?,?)";
        Object[] bindArgs = {info.getThreadId(), info.getCompleteSize(), info.getUrl()};
        db.execSQL(sql, bindArgs);
    }

    /**
     * 根据Url来查询数据。
     *
     * @param url 下载的Url
     */
    public List<DownloadInfo> queryByUrl(String url) {
        // Returns an empty list, never null, when no row matches the URL.
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select thread_id, compelete_size,url from download_info where url=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        while (cursor.moveToNext()) {
            // Columns are read by position, matching the order in the select above.
            DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * 更新数据。
     *
     * @param threadId     线程id
     * @param compeleteSize 完成度
     * @param url          下载的url
     */
    public void updateCompleteSize(int threadId, int compeleteSize, String url) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Matches on both thread_id and url, so only that thread's row changes. If no row matches,
        // nothing is updated and no row is inserted.
        String sql = "update download_info set compelete_size=? where thread_id=? and url=?";
        Object[] bindArgs = {compeleteSize, threadId, url};
        db.execSQL(sql, bindArgs);
    }

    /**
     * 删除一个Url所有线程的数据。
     *
     * @param url 下载的Url
     */
    public void deleteByUrl(String url) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Removes every thread's row for the URL, then closes the database handle.
        db.delete("download_info", "url=?", new String[] { url });
        db.close();
    }

}
