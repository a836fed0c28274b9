/*
 * Supplies storage locations, texture drawable ids and two maps from lowercase letters to
 * resources. The directory strings are built once, when the class loads, from the external storage
 * paths the platform reports at that moment. Each map getter builds a fresh HashMap on every call,
 * so callers own the result and may change it without affecting other callers.
 */
package com.km.textphotocollages.data;

import android.os.Environment;

import com.km.textphotocollages.R;

import java.io.File;
import java.util.HashMap;

public class ResourceCatalog {

    /**
     * Effects folder under the public DCIM directory. Unlike cacheDirectory it has no trailing
     * separator, so callers must add one before appending a file name.
     */
    public static final String effectsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Effects";
    /**
     * Ends with File.separator, so a file name can be appended directly.
     */
    public static final String cacheDirectory = Environment.getExternalStorageDirectory()+ File.separator + "examplestudio" + File.separator + "collagephoto" + File.separator + "cache" + File.separator;
    /**
     * Six texture drawable ids. The field is not final, so the array reference itself can be
     * replaced at run time.
     */
    public static int[] textureIds = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3, R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6};

    /**
     * Maps each lowercase letter a to z to its SVG raw resource. Keys are one-character strings,
     * so an uppercase letter, a digit or a space returns null from get. Callers must lowercase
     * input and check for null themselves.
     */
    public static HashMap<String, Integer> getSvgAlphabetResources() {
        HashMap<String, Integer> alphabetResources = new HashMap<String, Integer>();
        alphabetResources.put("a", R.raw.svg_alphabet_a);
        alphabetResources.put("b", R.raw.svg_alphabet_b);
        alphabetResources.put("c", R.raw.svg_alphabet_c);
        alphabetResources.put("d", R.raw.svg_alphabet_d);
        alphabetResources.put("e", R.raw.svg_alphabet_e);
        alphabetResources.put("f", R.raw.svg_alphabet_f);
        alphabetResources.put("g", R.raw.svg_alphabet_g);
        alphabetResources.put("h", R.raw.svg_alphabet_h);
        alphabetResources.put("i", R.raw.svg_alphabet_i);
        alphabetResources.put("j", R.raw.svg_alphabet_j);
        alphabetResources.put("k", R.raw.svg_alphabet_k);
        alphabetResources.put("l", R.raw.svg_alphabet_l);
        alphabetResources.put("m", R.raw.svg_alphabet_m);
        alphabetResources.put("n", R.raw.svg_alphabet_n);
        alphabetResources.put("o", R.raw.svg_alphabet_o);
        alphabetResources.put("p", R.raw.svg_alphabet_p);
        alphabetResources.put("q", R.raw.svg_alphabet_q);
        alphabetResources.put("r", R.raw.svg_alphabet_r);
        alphabetResources.put("s", R.raw.svg_alphabet_s);
        alphabetResources.put("t", R.raw.svg_alphabet_t);
        alphabetResources.put("u", R.raw.svg_alphabet_u);
        alphabetResources.put("v", R.raw.svg_alphabet_v);
        alphabetResources.put("w", R.raw.svg_alphabet_w);
        alphabetResources.put("x", R.raw.svg_alphabet_x);
        alphabetResources.put("y", R.raw.svg_alphabet_y);
        alphabetResources.put("z", R.raw.svg_alphabet_z);
        return alphabetResources;
    }

    /**
     * Uses the same 26 lowercase keys as getSvgAlphabetResources but maps them to a different set
     * of raw resources. Any other key likewise returns null.
     */
    public static HashMap<String, Integer> getAlphabetResources() {
        HashMap<String, Integer> alphabetResources = new HashMap<String, Integer>();
        alphabetResources.put("a", R.raw.a);
        alphabetResources.put("b", R.raw.b);
        alphabetResources.put("c", R.raw.c);
        alphabetResources.put("d", R.raw.d);
        alphabetResources.put("e", R.raw.e);
        alphabetResources.put("f", R.raw.f);
        alphabetResources.put("g", R.raw.g);
        alphabetResources.put("h", R.raw.h);
        alphabetResources.put("i", R.raw.i);
        alphabetResources.put("j", R.raw.j);
        alphabetResources.put("k", R.raw.k);
        alphabetResources.put("l", R.raw.l);
        alphabetResources.put("m", R.raw.m);
        alphabetResources.put("n", R.raw.n);
        alphabetResources.put("o", R.raw.o);
        alphabetResources.put("p", R.raw.p);
        alphabetResources.put("q", R.raw.q);
        alphabetResources.put("r", R.raw.r);
        alphabetResources.put("s", R.raw.s);
        alphabetResources.put("t", R.raw.t);
        alphabetResources.put("u", R.raw.u);
        alphabetResources.put("v", R.raw.v);
        alphabetResources.put("w", R.raw.w);
        alphabetResources.put("x", R.raw.x);
        alphabetResources.put("y", R.raw.y);
        alphabetResources.put("z", R.raw.z);
        return alphabetResources;
    }
}
