/*
 * Shows the outcome of a scan. Items whose file MD5 maps to "black" in the response map become
 * dangerous rows, framed by a summary header, an optional access or rate notice and a footer. The
 * list is built off the main thread in onViewCreated and then bound to the RecyclerView. Ignoring,
 * resolving and removal events all go through removeItem, which keeps the summary's black count,
 * the saved LastScan danger count and the home screen in step. The fragment stays registered on
 * the event bus from onCreate to onDestroy.
 */
package app.scan.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.ChangeFragmentTrans;
import com.app.appscaner.model.LastScan;
import com.app.appscaner.model.UpdateHomeAfterScan;
import com.app.appscaner.model.UpdateStatusAfterRemoved;
import com.app.appscaner.model.type.FragmentType;
import com.app.appscaner.model.type.ScanResultType;

import app.ignore.db.IgnoreStore;
import app.scan.result.ScanResultAdapter;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanResultFragment extends ScanFragment implements ScanResultAdapter.ResultActionListener, View.OnClickListener {

    public RecyclerView recyclerView;
    public ScanResultAdapter adapter;
    /**
     * Every scanned item, taken from the fragment arguments; listItems is the shown subset plus
     * the header, notice and footer rows.
     */
    public List<APPInformation> scannedApps = new ArrayList<>();
    /**
     * Scan verdicts keyed by file MD5.
     */
    public HashMap<String, String> responseMap = new HashMap<>();

    public List<APPInformation> listItems = new ArrayList<>();

    /**
     * Header row holding the white and black counts; removeItem lowers its black count.
     */
    public APPInformation summaryItem;
    public APPInformation accessItem;
    public APPInformation rateItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);

        // Arguments carry a serialized map under trans_key_data that holds the item list and the
        // MD5 verdict map; without arguments both stay empty and the list holds only the summary,
        // notice and footer rows.
        if (getArguments() != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> hashMap = (HashMap<String, Object>)
                    getArguments().getSerializable("trans_key_data");
            scannedApps = (List<APPInformation>) hashMap.get("trans_key_application_data");
            responseMap = (HashMap<String, String>) hashMap.get("trans_key_response_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_result, container, false);

        recyclerView = view.findViewById(R.id.recycleview_scan_result);

        view.findViewById(R.id.btn_scan_result_back).setOnClickListener(this);
        view.findViewById(R.id.btn_scan_result_ignore_list).setOnClickListener(this);
        view.findViewById(R.id.txt_bottom_scan_resolve_all).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // doInBackground builds listItems and the adapter off the main thread; the RecyclerView is
        // touched only in onPostExecute, back on the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                listItems.clear();

                for (int i = 0; i < scannedApps.size(); i++) {
                    APPInformation app = scannedApps.get(i);
                    String response = responseMap.get(app.getFileMD5());
                    // Only a verdict of exactly "black" marks an item; a missing or other response
                    // leaves it out of the list.
                    if (!TextUtils.isEmpty(response)
                            && "black".equals(response)) {
                        if (app.isAPP()) {
                            app.setType(ScanResultType.TYPE_BLACK_APP);
                        } else {
                            app.setType(ScanResultType.TYPE_BLACK_APK);
                        }
                        listItems.add(app);
                    }
                }

                summaryItem = new APPInformation();
                summaryItem.setType(ScanResultType.TYPE_TOP_REPORT);
                // With 10 scanned and 2 black, this gives white 8 and black 2, and the summary
                // goes to index 0 ahead of the black rows.
                summaryItem.setWhiteCount(scannedApps.size() - listItems.size());
                summaryItem.setBlackCount(listItems.size());
                listItems.add(0, summaryItem);

                // Index 1 holds either the access notice or, when access is granted and the rate
                // conditions hold, the rate notice; the footer is appended after both.
                if (!AppUtils.isAccessGranted()) {
                    accessItem = new APPInformation();
                    accessItem.setType(ScanResultType.TYPE_PROTECT_NOTICE);
                    listItems.add(1, accessItem);
                } else {
                    addRateItem();
                }

                APPInformation footerItem = new APPInformation();
                footerItem.setType(ScanResultType.TYPE_BOTTOM_SCAN);
                listItems.add(footerItem);

                adapter = new ScanResultAdapter(getActivity(), listItems, ScanResultFragment.this);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                ScanResultFragment.setupRecycler(ScanResultFragment.this);
            }
        }.execute();
    }

    /**
     * Binds the adapter built in doInBackground with a vertical layout, so it needs that adapter
     * set first, hence the call from onPostExecute.
     */
    public static void setupRecycler(ScanResultFragment fragment) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getActivity(),
                LinearLayoutManager.VERTICAL, false);
        fragment.recyclerView.setLayoutManager(linearLayoutManager);
        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    /**
     * Inserts a rate notice at index 1 when the current time is past the stored
     * trans_key_show_rate_time and no black rows remain. The stored time defaults to 0, so with
     * nothing saved only the black count decides. It runs again after every removal.
     */
    public final void addRateItem() {
        SharedPreferences sharedPreferences = MainApplication.instance
                .getSharedPreferences(
                        "info", Context.MODE_PRIVATE);
        long showRateTime = sharedPreferences.getLong("trans_key_show_rate_time", 0);

        if (System.currentTimeMillis() > showRateTime && summaryItem.getBlackCount() <= 0) {
            rateItem = new APPInformation();
            rateItem.setType(ScanResultType.TYPE_RATE_NOTICE);
            listItems.add(1, rateItem);
        }
    }

    /**
     * Stores the item in DBIGNORE, keyed on file MD5, then removes it from the list. An existing
     * row with the same FILE_MD5 means no insert; with no helper nothing is stored, but the item
     * is still removed.
     */
    public void ignoreApp(APPInformation app) {
        boolean isAPP = app.isAPP();
        String appName = app.getName();
        String packageName = app.getPackageName();
        String path = app.getPath();
        String certificateMD5 = app.getCertificate();
        String fileMD5 = app.getFileMD5();

        IgnoreStore ignoreStore = IgnoreStore.getInstance();
        SQLiteOpenHelper helper = IgnoreStore.helper;
        if (helper != null) {
            Cursor cursor = helper.getReadableDatabase()
                    .query("DBIGNORE", null, "FILE_MD5 = ? ", new String[]{fileMD5}, null, null, null);
            if (cursor != null && cursor.getCount() <= 0) {
                ignoreStore.database = IgnoreStore.helper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("APP_NAME", appName);
                contentValues.put("PACKAGE_NAME", packageName);
                contentValues.put("PATH", path);
                contentValues.put("FILE_MD5", fileMD5);
                contentValues.put("CERT_MD5", certificateMD5);
                contentValues.put("IS_APP", isAPP ? 1 : 0);

                try {
                    ignoreStore.database.insert("DBIGNORE", null, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        removeItem(app);
    }

    /**
     * An installed app goes to the uninstaller, and this method does not remove its row;
     * updateScanResult does that when an UpdateStatusAfterRemoved event names the package. An APK
     * file is deleted after a confirm dialog and then removed.
     */
    public void resolveItem(APPInformation app) {
        if (app.isAPP()) {
            AppUtils.uninstall(getActivity(), app.getPackageName());
        } else {
            String title = getResources().getString(R.string.result_confirm);
            String message = String.format(getString(R.string.result_confirm_content), app.getName());

            String positive = getResources().getString(R.string.positive);
            final String negative = getResources().getString(R.string.negative);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setIcon(R.mipmap.icon_logo)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(app.getPath());
                            file.delete();

                            dismissItem(ScanResultFragment.this, app);
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Every removal path ends here. With a black count of 2, removing a TYPE_BLACK_APK row gives
     * 1, which is also saved as the LastScan danger count before UpdateHomeAfterScan is posted.
     * Rows of other types leave the count unchanged.
     */
    public final void removeItem(APPInformation app) {
        listItems.remove(app);
        if (app.getType() == ScanResultType.TYPE_BLACK_APP
                || app.getType() == ScanResultType.TYPE_BLACK_APK) {
            summaryItem.setBlackCount(summaryItem.getBlackCount() - 1);
        }

        addRateItem();
        adapter.notifyDataSetChanged();

        LastScan lastScan = AppUtils.getLastScan();
        lastScan.setDangerCount(summaryItem.getBlackCount());
        AppUtils.saveLastScan(lastScan);
        eventBus.post(new UpdateHomeAfterScan());
    }

    /**
     * Used by the confirm dialog's positive button; it only calls removeItem.
     */
    public static void dismissItem(final ScanResultFragment fragment, final APPInformation app) {
        fragment.removeItem(app);
    }

    /**
     * The back and ignore-list buttons ask the host, through the event bus, to pop back or to show
     * the ignore list; resolve-all opens a confirm dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_result_back: {
                eventBus.post(new ChangeFragmentTrans(FragmentType.POPBACK, null));
                break;
            }
            case R.id.btn_scan_result_ignore_list: {
                eventBus.post(new ChangeFragmentTrans(FragmentType.IGNORE_LIST, null));
                break;
            }
            case R.id.txt_bottom_scan_resolve_all: {
                String title = getResources().getString(R.string.result_confirm);
                String message = getString(R.string.result_resolve_all_content);

                String positive = getResources().getString(R.string.positive);
                final String negative = getResources().getString(R.string.negative);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setIcon(R.mipmap.icon_logo)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positive, new ResolveAllListener(this))
                        .setNegativeButton(negative, new DismissListener(this)).create().show();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs on the main thread when a package is reported removed; the first row with the same
     * package name goes through removeItem. An empty or null package name matches nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateScanResult(final UpdateStatusAfterRemoved updateStatusAfterRemoved) {
        APPInformation removedApp = null;
        for (APPInformation application : listItems) {
            if (!TextUtils.isEmpty(updateStatusAfterRemoved.getPackageName())
                    && updateStatusAfterRemoved.getPackageName()
                    .equals(application.getPackageName())) {
                removedApp = application;
                break;
            }
        }
        if (removedApp != null) {
            removeItem(removedApp);
        }
    }

}
