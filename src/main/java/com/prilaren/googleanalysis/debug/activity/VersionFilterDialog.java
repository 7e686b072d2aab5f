/*
 * Shows a dialog with a vertical list of version strings loaded from VersionRepository. Everything
 * is built in onCreate: the OK button only dismisses the dialog, the adapter is attached to the
 * RecyclerView while empty, and the fetched list fills it when the fetch callback returns. The
 * constructor needs an Activity context.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.R;

import lib.ga.analytics.debug.VersionRepository;
import lib.ga.analytics.debug.adapter.VersionAdapter;

import java.util.List;

public class VersionFilterDialog extends Dialog {

    private RecyclerView versionList;
    VersionAdapter adapter;
    List<String> versions;

    VersionFilterListener listener;

    public VersionFilterDialog(Context context) {
        super(context,R.style.Dialog);
        // The cast throws ClassCastException when the dialog is built from a non-Activity context
        // such as the application context.
        setOwnerActivity((Activity) context);
    }

    public void setListener(VersionFilterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_filter);
        findViewById(R.id.btn_ok).setOnClickListener(view -> dismiss());
        adapter = new VersionAdapter();
        versionList = findViewById(R.id.rv_versions);
        versionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is attached before any data exists, so the list shows as empty until the
        // fetch below calls setData.
        versionList.setAdapter(adapter);
        adapter.setItemClickListener((i, s) -> {

        });

        //获取版本号列表
        VersionRepository.getInstance().fetchVersions(list -> {
            // A null result skips setData, so the list stays empty.
            if(list != null) {
                adapter.setData(list);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface VersionFilterListener {

    }
}
