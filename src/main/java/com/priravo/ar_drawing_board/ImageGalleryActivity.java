/*
 * Shows the images in the folder at targetPath as a grid and, for a tapped image, opens a dialog
 * with a larger view plus share and delete buttons. onCreate asks FileChecker for the folder's
 * files and turns them into the path list imageFileList. That list backs the adapter and every
 * later lookup by grid position. The share and delete handlers keep the tapped position, and a
 * confirmed delete removes that index from the list, refreshes the adapter and closes the dialog
 * held in optionsDialog.
 */
package com.priravo.ar_drawing_board;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravo.ar_drawing_board.adapter.GalleryImageAdapter;
import com.priravo.ar_drawing_board.units.FileChecker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private GalleryImageAdapter galleryImageAdapter;
    /**
     * Paths of the images, indexed the same way as the grid positions. onCreate replaces it with
     * the FileChecker result, so the empty list set here matters only when no file array comes
     * back.
     */
    private ArrayList<String> imageFileList = new ArrayList<>();
    private FileChecker fileChecker;
    private File[] fileArray;
    private String targetPath;
    private Toolbar toolbar;
    private Dialog optionsDialog;
    private int category;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        gridView= findViewById(R.id.grid_view);
        toolbar= findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title= toolbar.findViewById(R.id.toolbar_title);
        title.setText("Gallery");
        targetPath="/AR Drawing Board";
        fileChecker= new FileChecker(targetPath);
        fileArray= fileChecker.isDirectoryCreated();
        // With a null array no adapter is set, the grid stays empty and galleryImageAdapter stays
        // null. The click listener is still attached below.
        if (fileArray!= null){
            imageFileList.clear();
            System.out.println("ImageArray Size "+fileArray.length);
            imageFileList= fileChecker.getFileList(fileArray);
            galleryImageAdapter= new GalleryImageAdapter(ImageGalleryActivity.this,imageFileList);
            gridView.setAdapter(galleryImageAdapter);
        }

        gridView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // A new dialog is built on every tap and kept in optionsDialog, so showDeleteDialog can
        // close the one now showing after a successful delete.
        optionsDialog= new Dialog(ImageGalleryActivity.this,R.style.NewDialog);
        optionsDialog.setContentView(R.layout.options_dialog_layout);
        optionsDialog.show();
        ImageView largeImage=optionsDialog.findViewById(R.id.largeImage);
        String imagePath="file://"+imageFileList.get(position);
        Picasso.with(ImageGalleryActivity.this).load(imagePath).into(largeImage);
        ImageView shareBtn=optionsDialog.findViewById(R.id.share_btn);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again when the button is pressed, so the shared file is
                // whatever list entry sits at that index at that moment.
                Uri uri= Uri.parse("file://"+imageFileList.get(position));
                Intent intentSend= new Intent(Intent.ACTION_SEND);
                intentSend.putExtra(Intent.EXTRA_TEXT,"Let's enjoy live camera drawing board with 'AR Drawing Board App'. To download app use below link. \n https://play.google.com/store/apps/details?id="+getApplication().getPackageName());
                intentSend.putExtra(Intent.EXTRA_STREAM,uri);
                intentSend.setType("image/*");
                // The read grant goes to whichever app the chooser hands the stream to.
                intentSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intentSend,"Share image File"));

            }
        });



        ImageView delete=optionsDialog.findViewById(R.id.delete_btn);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(position);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Asks for confirmation before deleting the file at position in imageFileList. Cancel only
     * closes this alert and leaves the options dialog open.
     */
    private void showDeleteDialog(final int position){
        final AlertDialog.Builder alert= new AlertDialog.Builder(ImageGalleryActivity.this);
        alert.setTitle("Delete Image");
        alert.setMessage("Do You Really Want To Delete Image?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // The list and grid change only when the file still exists and is deleted. If it is
                // already gone or stays, the entry stays and the options dialog stays open.
                File file = new File(imageFileList.get(position));
                if(file.exists()){
                    System.out.println("File present delete");
                    if(!file.delete()) return;
                    // Later entries shift down one index; for example, removing position 2 of 5
                    // moves the former position 3 to 2 before the adapter is told to redraw.
                    imageFileList.remove(position);
                    galleryImageAdapter.notifyDataSetChanged();
                    if (optionsDialog!=null && optionsDialog.isShowing()){
                        optionsDialog.dismiss();
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        alert.show();
    }
}
