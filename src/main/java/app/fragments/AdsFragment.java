/*
 * Downloads a list of ad entries from a web endpoint on a background task and shows them in a
 * single-column list. onCreateView reads the package name, finds the RecyclerView and calls
 * loadAds. loadAds empties the shared lists and starts AdsTask, which parses the JSON reply into
 * five static parallel lists. onPostExecute then hands those lists to a BookAdapter on the main
 * thread. The lists are static, so every instance of this fragment fills, reads and clears the
 * same entries.
 */
package app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.BookAdapter;

import com.galbebex.versiculos.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFragment extends Fragment {
    Context context;
    View rootView;

    String baseUrl = "https://quotes.example/Devs/api/";
    /**
     * loadAds builds the request by appending adZone and appPackage to adsUrl. appPackage stays
     * null until onCreateView reads it from resources.
     */
    String adsUrl = baseUrl + "query_publicidad.php?texto=", adZone = "18", appPackage;

    AdsTask adsTask;
    BookAdapter adapter;

    RecyclerView recyclerView;
    /**
     * These are parallel lists: index i of images, links, counts, seenFlags and clickFlags
     * describes the same ad. They are static, so they outlive the view and are shared by every
     * instance.
     */
    public static ArrayList<String> titles = new ArrayList<>();
    public static ArrayList<String> links = new ArrayList<>();
    public static ArrayList<String> images = new ArrayList<>();
    public static ArrayList<String> counts = new ArrayList<>();
    public static ArrayList<String> seenFlags = new ArrayList<>();
    public static ArrayList<String> clickFlags = new ArrayList<>();

    public AdsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommended, container, false);
        initialize();

        // Both appPackage and recyclerView must be set before loadAds runs. The URL includes the
        // package name, and onPostExecute attaches the adapter to recyclerView.
        appPackage = getString(R.string.Package);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_id);
        loadAds();
        return rootView;
    }

    private void initialize() {
    }

    private void loadAds() {
        cleanAll();
        adsTask = new AdsTask();
        // With adZone "18" the query becomes texto=18&app= followed by the package name read
        // above.
        String url = adsUrl + adZone + "&app" + "=" + appPackage;

        // The second argument "1" selects the download branch in doInBackground; any other value
        // returns null without a request.
        adsTask.execute(url, "1");
    }

    /**
     * Emptying the lists first keeps a second load from appending its entries after those of an
     * earlier one.
     */
    private void cleanAll() {
        seenFlags.clear();
        clickFlags.clear();
        images.clear();
        counts.clear();
        links.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host added, so no options show while this
        // fragment is visible.
        menu.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * doInBackground runs on a worker thread and fills the static lists; onPostExecute runs
     * afterwards on the main thread with its return value.
     */
    public class AdsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            if (strings[1] == "1") {
                try {
                    url = new URL(strings[0]);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0(Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request. Only a 200 reply is read; any other code
                    // skips parsing, leaves the lists empty and falls through to return "".
                    int code = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (code == 200) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuesta = new JSONObject(result.toString());
                        // getString throws JSONException when the key is missing; that exception
                        // is caught below and its text is returned.
                        String estado = respuesta.getString("estado");


                        Log.d(estado, "esto es lo q trajo el estado");
                        //dependiendo del estado recibido accedo a algua de las opciones
                        if (estado.equals("1")) {

                            JSONArray m = respuesta.getJSONArray("oficinas");
                            // Element 0 is read before the loop, so an empty "oficinas" array
                            // throws JSONException here and no entries are added.
                            Log.d(m.getJSONObject(0).getString("img"), "esto es lo q trajo el estado f4era de cumple");


                            // Each element appends one value to each of the five lists, so they
                            // stay the same length. The seen, click and count values start at "0".
                            for (int i = 0; i < m.length(); i++) {
                                seenFlags.add("0");
                                clickFlags.add("0");
                                images.add(m.getJSONObject(i).getString("img"));
                                counts.add("0");
                                links.add(m.getJSONObject(i).getString("link"));
                                Log.d("PRUEBA", m.getJSONObject(i).getString("img"));
                            }

                        } else if (estado.equals("2")) {

                            // A status of "2" returns this message and leaves the lists empty.
                            return "No hay cumpleaños este dia";
                        }
                    }
                } catch (MalformedURLException e) {
                    return e.toString();
                } catch (IOException e) {
                    return e.toString();
                } catch (JSONException e) {
                    return e.toString();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // The result string s is not read, so the adapter is built even after a failed load
            // and then shows an empty list.
            adapter = new BookAdapter(getContext(), images, links, titles, counts, clickFlags, seenFlags);

            // A grid with a span count of 1 lays the ads out in a single column.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            recyclerView.setAdapter(adapter);
        }
    }

}
