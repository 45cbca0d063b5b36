/*
 * Answers whether the device has a connected network, using the Context given to the constructor
 * to reach the connectivity service on each hasNetwork call.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

public class ConnectivityChecker extends AppCompatActivity {

    Context context;

    public ConnectivityChecker(Context c) {
        context = c;
    }

    public boolean hasNetwork(){
        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network leaves the result false without asking further.
        if(activeNetwork != null){
            isConnected = cm.getActiveNetworkInfo().isConnected();
        }

        return isConnected;
    }


}
