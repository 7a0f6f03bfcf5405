package com.zalnorex.tools.web;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Classe de génération d'URL
 */
public abstract class HttpUrl {

    /**
     * l'URL de base
     */
    private String mBaseUrl;

    /**
     * Si vrai la requête sera de type POST
     */
    private boolean mIsPostRequest;

    /**
     * Liste des paramètres
     */
    private LinkedList<Pair<String, String>> mParamsList = new LinkedList<Pair<String, String>>();

    /**
     * Liste des paramètres en string
     */
    private StringBuilder mParamsString = new StringBuilder();

    /**
     * Si vrai le premier paramètre n'a pas encore été ajouté
     */
    private boolean mIsFirstParam = true;

    /**
     * Constructeur
     *
     * @param baseUrl       L'URL de base du service à appeler. Merci de ne pas inclure le caractère '?' ni aucun paramètre.
     * @param isPostRequest True si la requête doit être de type POST, False si de type GET
     */
    public HttpUrl(String baseUrl, boolean isPostRequest) {
        mBaseUrl = baseUrl;
        mIsPostRequest = isPostRequest;
    }

    /**
     * Déterminer si la requête est de type POST.
     *
     * @return Vrai si la requête sera de type POST.
     */
    public boolean isPostRequest() {
        return mIsPostRequest;
    }

    public String getUrl() {
        return mBaseUrl;
    }

    @Override
    public String toString() {
        // The "?" is always added, so a request with no parameters ends in a bare "?".
        return getUrl() + "?" + getParamsString();
    }

    public String getParamsString() {
        return mParamsString.toString();
    }

    public LinkedList<Pair<String, String>> getParamsList() {
        return mParamsList;
    }

    /**
     * Permet d'ajouter un paramètre à l'URL
     *
     * @param key   La clé
     * @param value La valeur
     */
    public void addParam(String key, String value) {
        // The list keeps the raw value, null included, for the form entity; only the string form
        // is URL-encoded.
        mParamsList.add(new Pair<String, String>(key, value));

        // A null value is encoded as an empty string, giving "key=" in the query string.
        if (value == null)
            value = "";
        try {
            value = URLEncoder.encode(value, "utf-8");
            if (mIsFirstParam) {
                mIsFirstParam = false;


            } else {
                mParamsString.append('&');
            }

            // Only the value is encoded, so a key containing "&" or "=" breaks the query string.
            mParamsString.append(key).append('=').append(value);
        } catch (UnsupportedEncodingException e) {
            //normalement ça arrive pas, utf 8 est normé
            e.printStackTrace();
        }
    }

    public void addParam(String key, boolean value) {
        addParam(key, value ? "true" : "false");
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, double value) {
        addParam(key, String.valueOf(value));
    }

    /**
     * Built from the raw values in the list, so POST bodies do not depend on the encoded query
     * string.
     */
    public UrlEncodedFormEntity getUrlEncodedFormEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Pair<String, String> param : mParamsList) {
            params.add(new BasicNameValuePair(param.first, param.second));
        }

        try {
            return new UrlEncodedFormEntity(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null if the entity cannot be built; callers must handle that.
            return null;
        }
    }
}
