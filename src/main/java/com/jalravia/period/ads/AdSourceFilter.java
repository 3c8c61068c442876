/*
 * Narrows and reorders an ad request list using a JSON array of tokens read from config. Each
 * public filter fetches its config string through a different lookup on the base helper, then its
 * private apply method resolves every token to a source constant and a type letter. Each token is
 * matched against the list with findMatchingRequest, and the list's contents are replaced by the
 * matches in array order. Unknown or unmatched tokens are dropped. A null, empty or unparsable
 * config leaves the list as it was. The list passed in is changed in place and also returned.
 */
package com.jalravia.period.ads;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class AdSourceFilter {
    /**
     * Gets the config string from the helper's k lookup for str, then applies it to the given
     * list.
     */
    public ADRequestList filterByConfigA(Context context, ADRequestList aDRequetList, String str) {
        return applyConfigA(com.obrobex.baseadlib.a.a_2.k(context, str), aDRequetList);
    }

    private ADRequestList applyConfigA(String str, ADRequestList aDRequestList) {
        // With no config there is nothing to filter, so the list comes back untouched.
        if (str == null || str.equals("")) {
            return aDRequestList;
        }
        try {
            // A string that is not a JSON array throws here, before the list is touched, so the
            // catch returns the list unchanged.
            JSONArray jSONArray = new JSONArray(str);
            // Matches collect in array order. A token listed twice adds the same request twice,
            // because each lookup searches the original list, which is not changed until the loop
            // ends.
            List arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                c_2 request;
                String string = jSONArray.getString(i);
                // Each recognised token picks a source constant and a type letter; any other token
                // resolves to null and is skipped.
                if (string.equals("a-b-h")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.a, "h", aDRequestList);
                } else if (string.equals("a-b-r")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.a, "r", aDRequestList);
                } else if (string.equals("a-n-h")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.b, "h", aDRequestList);
                } else if (string.equals("a-n-r")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.b, "r", aDRequestList);
                } else if (string.equals("f-b-h")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.a, "h", aDRequestList);
                } else if (string.equals("f-b-r")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.a, "r", aDRequestList);
                } else if (string.equals("f-n-h")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.b, "h", aDRequestList);
                } else if (string.equals("f-n-r")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.b, "r", aDRequestList);
                } else if (string.equals("vk")) {
                    request = findMatchingRequest(com.obrobex.c.b.b, "n", aDRequestList);
                } else if (string.equals("s")) {
                    request = findMatchingRequest(com.obrobex.d.b.a, "n", aDRequestList);
                } else {
                    request = null;
                }
                if (request != null) {
                    arrayList.add(request);
                }
            }
            // Clearing only after the loop means an exception anywhere leaves the original
            // contents. An empty array [] empties the list, and ["s","vk"] with both matched
            // yields exactly those two requests, s first.
            aDRequestList.clear();
            aDRequestList.addAll(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDRequestList;
    }

    /**
     * Same flow as filterByConfigA, but the config comes from the helper's l lookup and is applied
     * with its own token set.
     */
    public ADRequestList filterByConfigB(Context context, ADRequestList aDRequetList, String str) {
        return applyConfigB(com.obrobex.baseadlib.a.a_2.l(context, str), aDRequetList);
    }

    private ADRequestList applyConfigB(String str, ADRequestList aDRequestList) {
        if (str == null || str.equals("")) {
            return aDRequestList;
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            List arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                c_2 request;
                String string = jSONArray.getString(i);
                // Only the n-group tokens, vk and s are recognised here, each mapped to other
                // source constants than in config A; b-group tokens are dropped.
                if (string.equals("a-n-h")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.c, "h", aDRequestList);
                } else if (string.equals("a-n-r")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.c, "r", aDRequestList);
                } else if (string.equals("f-n-h")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.c, "h", aDRequestList);
                } else if (string.equals("f-n-r")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.c, "r", aDRequestList);
                } else if (string.equals("vk")) {
                    request = findMatchingRequest(com.obrobex.c.b.a, "n", aDRequestList);
                } else if (string.equals("s")) {
                    request = findMatchingRequest(com.obrobex.d.b.b, "n", aDRequestList);
                } else {
                    request = null;
                }
                if (request != null) {
                    arrayList.add(request);
                }
            }
            aDRequestList.clear();
            aDRequestList.addAll(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDRequestList;
    }

    /**
     * Same flow again, with the config from the helper's j lookup.
     */
    public ADRequestList filterByConfigC(Context context, ADRequestList aDRequetList, String str) {
        return applyConfigC(com.obrobex.baseadlib.a.a_2.j(context, str), aDRequetList);
    }

    private ADRequestList applyConfigC(String str, ADRequestList aDRequestList) {
        if (str == null || str.equals("")) {
            return aDRequestList;
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            List arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                c_2 request;
                String string = jSONArray.getString(i);
                // Only i-group tokens and vk are recognised; s is not, so it is dropped like any
                // unknown token.
                if (string.equals("a-i-h")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.d, "h", aDRequestList);
                } else if (string.equals("a-i-r")) {
                    request = findMatchingRequest(com.obrobex.a.a_2.d, "r", aDRequestList);
                } else if (string.equals("f-i-h")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.d, "h", aDRequestList);
                } else if (string.equals("f-i-r")) {
                    request = findMatchingRequest(com.obrobex.b.a_2.d, "r", aDRequestList);
                } else if (string.equals("vk")) {
                    request = findMatchingRequest(com.obrobex.c.b.c, "n", aDRequestList);
                } else {
                    request = null;
                }
                if (request != null) {
                    arrayList.add(request);
                }
            }
            aDRequestList.clear();
            aDRequestList.addAll(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDRequestList;
    }

    // A request whose type is "n" matches any requested type.
    private c_2 findMatchingRequest(String str, String str2, ADRequestList aDRequestList) {
        // Walks the list in order and returns the first request whose a() equals the source
        // constant and whose type c() fits the requested type.
        Iterator it = aDRequestList.iterator();
        while (it.hasNext()) {
            c_2 request = (c_2) it.next();
            if (request.a().equals(str)) {
                // Both types empty counts as a match; if exactly one of them is empty, the request
                // is skipped and the search goes on.
                if (TextUtils.isEmpty(str2) && TextUtils.isEmpty(request.c())) {
                    return request;
                }
                if (!(TextUtils.isEmpty(str2) || TextUtils.isEmpty(request.c()))) {
                    // Example: a request for "h" matches a request typed "h" or "n", but not one
                    // typed "r".
                    if (str2.equals(request.c()) || "n".equals(request.c())) {
                        return request;
                    }
                }
            }
        }
        // No fit found, so the caller drops this token.
        return null;
    }
}
