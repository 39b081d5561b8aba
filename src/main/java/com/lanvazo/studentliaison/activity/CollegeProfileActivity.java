/*
 * Displays a college profile: it renders HTML stored under "profile_content" in a WebView and, if
 * a video path is stored, plays that video with media controls. The action bar's up arrow behaves
 * like back. It registers as an HttpResponseListener, but its showResponse does nothing.
 */
package com.lanvazo.studentliaison.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

public class CollegeProfileActivity extends AppCompatActivity implements HttpResponseListener{

    private WebView wbContent;
    private VideoView vvPlayCollegeVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init(){
        setViews();
        showCollageDetails();
        playCollegeVideo();
    }

    private void setViews(){

        wbContent = findViewById(R.id.web_college_details);
        vvPlayCollegeVideo = findViewById(R.id.vv_display_video);
    }

    private void showCollageDetails(){

        String content = MySharedPreference.readString(this, "profile_content", "");
        // Loads with a null base URL. When nothing is stored, the default empty string renders a
        // blank page.
        wbContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    private void playCollegeVideo(){

        String videoPath = MySharedPreference.readString(this, "video_file_path", null);
        // With no stored path, no controller is attached and the video view stays empty.
        if(videoPath != null) {

            MediaController mediaController= new MediaController(this);
            mediaController.setAnchorView(vvPlayCollegeVideo);

            vvPlayCollegeVideo.setMediaController(mediaController);
            vvPlayCollegeVideo.setVideoPath(videoPath);
            vvPlayCollegeVideo.start();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the up arrow through onBackPressed so it acts exactly like the device
                // back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showResponse(RestSingleResponseDto response) {

    }
}
