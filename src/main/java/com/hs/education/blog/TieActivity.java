/*
 * Shows three fixed sample rows in a landscape list. createSampleData builds maps keyed col1 to
 * col4, and the adapter copies each key into the view with the matching id. Each row is inflated
 * from tie_layout, the same layout the activity uses as its content view.
 */
package com.hs.education.blog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hs.education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TieActivity extends Activity {
    
    private ListView listView;
    private SimpleAdapter adapter;
    private List items=null;
    
    /**
     * Returns a new list on every call; the second and third rows hold the same values.
     */
    public static List  createSampleData() {
        List items=new ArrayList();
        
        
        Map one=new HashMap();
        one.put("col1","tttt2"); 
        one.put("col2", "mmmmm"); 
        one.put("col3", "cccc"); 
        one.put("col4", "dddd"); 

        Map two=new HashMap(); 
        two.put("col1", "adfd");
        two.put("col2", "dddd");
        two.put("col3", "4444");
        two.put("col4", "2222");

        Map three=new HashMap(); 
        three.put("col1", "adfd");
        three.put("col2", "dddd");
        three.put("col3", "4444");
        three.put("col4", "2222");
        
        
        items.add(one);
        items.add(two);
        items.add(three);
        
        
        return items;
    }

    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tie_layout);

        // Locks the screen to landscape, presumably so that four columns fit.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        
        listView=findViewById(R.id.toplist); 
        
        items=TieActivity.createSampleData();
        
        // The key order in the from array must match the view ids in the to array, position by
        // position.
        adapter = new SimpleAdapter(this, items, R.layout.tie_layout,
        
                new String[] { "col1", "col2",  "col3", "col4" },
                
                new int[] { R.id.col1, R.id.col2, R.id.col3, R.id.col4 });

        listView.setAdapter(this.adapter);

        
    }
}
