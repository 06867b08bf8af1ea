/*
 * Shows the stored downloads in a RecyclerView and keeps three things in step: the database rows
 * read through DatabaseHelper, the downloads list, and the adapter built on that list.
 * onCreateView loads the list and adapter, and onResume prunes rows whose files have vanished and
 * rebuilds the adapter when the row count changed. shareFile hands one entry to another app, and
 * the click listeners in this package edit downloads and adapter directly by list position.
 */
package app.instagram;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.ItemActions;
import app.database.DatabaseHelper;
import app.database.InstaItem;
import app.preview.InstaPreviewAdapter;
import ash.codechakra.downloader.R;

import java.io.File;
import java.util.List;

public class DownloadsFragment extends Fragment implements ItemActions {
   /**
    * Shared with the adapter and the click listeners; entries are removed or edited in place, so
    * positions here must match the adapter's rows.
    */
   public List<InstaItem> downloads;
   public InstaPreviewAdapter adapter;
   public RecyclerView recyclerView;

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         getArguments().getString("param1");
         getArguments().getString("param2");
      }
   }

   @Override
   public void onResume() {
      DatabaseHelper helper = new DatabaseHelper(this.getContext());

      // Drop entries whose files no longer exist on disk.
      for(int i = 0; i < downloads.size(); ++i) {
         if (!new File(downloads.get(i).path).exists()) {
            helper.deleteItem(downloads.get(i).path);
         }
      }

      // Only the row count is compared: if 5 entries are shown and one file is missing, the
      // database returns 4 rows, so the list is refilled and a fresh adapter is set; with no
      // missing file the counts match and nothing is rebuilt.
      List<InstaItem> items = helper.getAllItems();
      if (items.size() != downloads.size()) {
         downloads.clear();
         downloads.addAll(items);
         adapter = new InstaPreviewAdapter(downloads, requireActivity(), this);
         recyclerView.setAdapter(adapter);
      }

      helper.close();
      super.onResume();
   }

   /**
    * Finds a MediaStore content uri for the entry at position and offers it to other apps through
    * a chooser, showing a toast instead when the chooser cannot be built or started.
    */
   @Override
   public void shareFile(final Context context, final int position) {
      String filePath = downloads.get(position).path;
      Intent shareIntent = new Intent();
      ContentResolver resolver = context.getContentResolver();
      String[] projection = new String[]{"_id"};
      Uri externalContentUri = MediaStore.Files.getContentUri("external");
      String whereClause = "_data = ?";
      String[] selectionArgs = new String[]{filePath};
      String sortOrder = "date_added desc";
      // Looks for a MediaStore Files row whose _data column equals the file path; with several
      // matches, the newest by date_added comes first.
      Cursor cursor = resolver.query(externalContentUri, projection, whereClause, selectionArgs, sortOrder);
      Uri uri = null;
      Intent chooser;
      // Resolve the media store content uri of the file, adding an entry when it is missing.
      if(cursor ==  null) {
         uri = null;
      } else {
         cursor.moveToFirst();
         if(cursor.isAfterLast()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // No row matched, so a new row holding just the path is inserted and the uri it
            // returns is shared.
            uri = resolver.insert(contentUri, values);
         } else {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            Uri baseUri = MediaStore.Files.getContentUri("external");
            // An existing row gives a uri of the form base/id, for example id 42 appended as the
            // last path segment.
            uri = baseUri.buildUpon().appendPath(Integer.toString(id)).build();
            cursor.close();
         }
      }

      if(filePath.contains(".jpg")) {
         shareIntent.setType("image/*");
         shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
         shareIntent.setAction(Intent.ACTION_SEND);
         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         try {
            chooser = Intent.createChooser(shareIntent, "Choose an app to share photo");
         } catch(Exception exception) {
            Toast.makeText(context, "Could not find an app to open !", Toast.LENGTH_SHORT).show();
            return;
         }
      } else {
         shareIntent.setType("video/*");
         shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
         shareIntent.setAction(Intent.ACTION_SEND);
         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         try {
            chooser = Intent.createChooser(shareIntent, null);
         } catch(Exception exception) {
            Toast.makeText(context, "Could not find an app to open !", Toast.LENGTH_SHORT).show();
            return;
         }
      }

      try {
         context.startActivity(chooser);
      } catch(Exception exception) {
         Toast.makeText(context, "Could not find an app to open !", Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
      View view = layoutInflater.inflate(R.layout.fragment_downloads, container, false);
      this.recyclerView = view.findViewById(R.id.fragment_recycler);
      // downloads is first created here; onResume and the click listeners rely on it being non-null.
      DatabaseHelper helper = new DatabaseHelper(this.getContext());
      this.downloads = helper.getAllItems();
      helper.close();
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.adapter = new InstaPreviewAdapter(downloads, this.requireActivity(), this);
      this.recyclerView.setAdapter(adapter);
      return view;
   }
}
