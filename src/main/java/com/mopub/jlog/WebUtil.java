/*
 * Signs request parameters and builds hex digests. encrypt sorts a flat string map by key, joins
 * it as key=value pairs followed by a secret pair, and writes the uppercase MD5 of that text back
 * into the map. encryptSHA256 does the same for a JSONObject: it first flattens nested objects and
 * arrays into sorted dotted and indexed keys, then stores a lowercase SHA-256. productSign derives
 * a 16-character MD5 token from joined strings, and putJsonParam writes JSON values without
 * throwing.
 */
package com.mopub.jlog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtil {
    private static char[] hexChar = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };
    /**
     * Uses the fixed key name "key" with the built-in value and writes the result under "sign".
     */
    public static void  encrypt(Map<String,String> paireList){
       encrypt(paireList,"key","YOUR_MD5_SIGN_KEY");
    }
    public static void  encrypt(Map<String,String> paireList,String signKey,String signValue){
        encrypt(paireList,signKey,signValue,"sign");
    }
    public static boolean  isBlank(String str){
        // Null, whitespace-only text and the literal text "null" all count as blank.
        return null==str||(str.trim().length()==0) ||"null".equals(str);
    }
    /**
     * Does nothing when the map or any sign argument is blank. The map must accept put, since the
     * sign is written back into it. If the map already holds a signName entry, that old value is
     * signed and then overwritten.
     */
    public static void  encrypt(Map<String,String> paireList,String signKey,String signValue,String signName){
        if( (paireList==null)||(isBlank(signKey))||(isBlank(signValue))||(isBlank(signName)) ){
            return;
        }
        List<String> orders = new ArrayList<>(paireList.keySet());
        // Plain String order, so uppercase keys sort before lowercase ones, e.g. "Z" before "a".
        Collections.sort(orders, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        String paireKey;
        Iterator<String> iterator = orders.iterator();
        StringBuilder paramString = new StringBuilder();
        while (iterator.hasNext()) {
            paireKey = iterator.next();
            paramString.append(paireKey).append("=").append(paireList.get(paireKey)).append("&");
        }
        // The secret pair always comes last rather than sorted among the others; for {b=2, a=1},
        // signKey "key" and value "v", the signed text is a=1&b=2&key=v.
        paramString.append(signKey).append("=").append(signValue);
        String stringSignTemp = paramString.toString();
        // getMD5String returns lowercase hex, so this sign is 32 uppercase hex characters.
        String sign = getMD5String(stringSignTemp).toUpperCase();
        paireList.put(signName, sign);
        return;
    }




    public static JSONObject putJsonParam(JSONObject paireList,String key,String value){
        // The cast makes the ternary an Object, so this calls the Object overload instead of
        // itself. A null value is stored as "", because org.json's put removes the key when given
        // null.
        return putJsonParam(paireList,key,null==value?"":(Object)value);
    }
    /**
     * A JSONException, e.g. for a NaN number, is printed and swallowed. The same object is
     * returned for chaining, and null stays null.
     */
    public static JSONObject putJsonParam(JSONObject paireList,String key,Object value){
        if( paireList!=null ){
            try {
                paireList.put(key,value);
            } catch ( JSONException e) {
                e.printStackTrace();
            }
        }
        return paireList;
    }


    public static void  encryptSHA256(JSONObject paireList){
        // Uses the fixed key name "secret" with the built-in value and writes the result under
        // "sign".
        encryptSHA256(paireList,"secret","YOUR_SHA256_SIGN_SECRET");
    }
    public static void  encryptSHA256(JSONObject paireList,String signKey,String signValue){
        encryptSHA256(paireList,signKey,signValue,"sign");
    }
    public static void  encryptSHA256(JSONObject paireList,String signKey,String signValue,String signName){
        if( (paireList==null)||(signKey==null) ){
            return;
        }
        SortedMap<String, String> paireStrList = pairJsonObjectToStringMap(paireList);

        StringBuilder paramString = new StringBuilder();
        if( paireStrList!=null ) {
            for( Map.Entry<String, String> paire: paireStrList.entrySet() ){
                paramString.append(paire.getKey()).append("=").append(paire.getValue()).append("&");
            }
        }
        // As in encrypt, the secret pair is appended last; {"b":2,"a":{"c":"x"}} with "secret" and
        // "s" signs the text a.c=x&b=2&secret=s.
        paramString.append(signKey).append("=").append(signValue);
        String stringSignTemp = paramString.toString();
        // bytesToHex returns uppercase, so lowercasing gives 64 lowercase hex characters, unlike
        // encrypt's uppercase MD5.
        String sign =  tryHashStringSha256(stringSignTemp).toLowerCase();
        try {
            // putOpt stores nothing for a null sign. Because the sign lands in the same object,
            // signing it again would include the earlier sign.
            paireList.putOpt(signName, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }
    // flattens nested objects and arrays into sorted "a.b[0].c" style key/value pairs
    private static SortedMap<String,String> pairJsonObjectToStringMap(JSONObject job){
        // The root object is flattened with an empty prefix, so its own keys carry no prefix;
        // nested containers wait on the stacks.
        JsonParseData jsonParseData = getJsonObjectPair("",job);
        boolean pairFinish = false;
        // Each pass pops at most one object and one array, flattens their direct children under
        // their key, and merges the results back: plain values go into the sorted map, deeper
        // containers onto the stacks. For {"c":[2,{"d":1}]}, the first pass gives c[0]=2 and
        // pushes c[1]. The second gives c[1].d=1, and the third finds both stacks empty.
        do{
            if(  jsonParseData==null||(jsonParseData.getJsonObjectStack().isEmpty()&&jsonParseData.getJsonArrayStack().isEmpty()) ){
                pairFinish = true;
                break;
            } else {
                if( !jsonParseData.getJsonObjectStack().isEmpty() ) {
                    JsonParseData.JsonObjStackData jsonObjStackData = jsonParseData.getJsonObjectStack().pop();
                    if( jsonObjStackData!=null ) {
                        jsonParseData.add(getJsonObjectPair(jsonObjStackData.getKey(), jsonObjStackData.getJsonObject()));
                    }
                }
                if( !jsonParseData.getJsonArrayStack().isEmpty() ) {
                    JsonParseData.JsonArrayStackData jsonArrayStackData = jsonParseData.getJsonArrayStack().pop();
                    if( jsonArrayStackData!=null ) {
                        jsonParseData.add(getJsonArrayPair(jsonArrayStackData.getKey(), jsonArrayStackData.getJsonArray()));
                    }
                }
            }
        } while(!pairFinish);
        // The sorted map makes traversal order irrelevant. If two paths flatten to the same key,
        // such as a top-level "a.b" and b inside a, the one merged later (the nested one) wins.
        return jsonParseData!=null?jsonParseData.getStringPair():null;
    }
    private static JsonParseData getJsonObjectPair(String prefix,JSONObject job){
        if(job==null){
            return  null;
        }
        if( prefix==null ){
            prefix = "";
        }
        // Adds the dot separator: prefix "a" with key "b" gives "a.b", and an element prefix
        // "c[1]" becomes "c[1].".
        if( prefix.length()>0 ){
            if(!prefix.endsWith(".")){
                prefix +=".";
            }
        }
        JsonParseData jsonParseData= new JsonParseData();
        String jsonKey;
        String temPrefix;
        Object value;
        Iterator<String> it = job.keys();
        while (it.hasNext()) {
            jsonKey = it.next();
            // A JSON null is a non-null sentinel, so it is kept and recorded as the text "null".
            // Other scalars go through toString, e.g. true becomes "true".
            value = job.opt(jsonKey);
            temPrefix = prefix+jsonKey;
            if(value==null){
                continue;
            } else {
                if( value instanceof JSONObject ){
                    jsonParseData.add(temPrefix,(JSONObject) value);
                } else if( value instanceof JSONArray ){
                    jsonParseData.add(temPrefix,(JSONArray) value);
                } else {
                    try { jsonParseData.add(temPrefix,value.toString());
                    } catch ( Throwable throwable) { throwable.printStackTrace(); }
                }
            }

        }
        return jsonParseData;
    }
    private static JsonParseData getJsonArrayPair(String prefix,JSONArray jar){
        if(jar==null){
            return  null;
        }
        if( prefix==null ){
            prefix = "";
        }
        // Drops a trailing dot so an index attaches to the name, giving "c[0]" rather than
        // "c.[0]"; nested arrays chain, e.g. c[0][0].
        if( prefix.length()>0 ){
            if(prefix.trim().endsWith(".")){
                prefix = prefix.substring(0,prefix.length()-1);
            }
        }
        JsonParseData jsonParseData= new JsonParseData();
        int length = jar.length();
        String temPrefix;
        Object value;
        for (int i = 0; i < length; i++) {
            temPrefix = prefix+"["+i+"]";
            value = jar.opt(i);
            if(value==null){
                continue;
            } else {
                if( value instanceof JSONObject ){
                    jsonParseData.add(temPrefix,(JSONObject) value);
                } else if( value instanceof JSONArray ){
                    jsonParseData.add(temPrefix,(JSONArray) value);
                } else if( value instanceof String){
                    // Empty strings inside arrays are skipped and take no part in the sign, while
                    // empty strings under object keys are kept.
                    if( ((String) value).length()==0) {
                        continue;
                    }
                    try { jsonParseData.add(temPrefix,value.toString());
                    } catch ( Throwable throwable) { throwable.printStackTrace(); }
                } else {
                    try { jsonParseData.add(temPrefix,value.toString());
                    } catch ( Throwable throwable) { throwable.printStackTrace(); }
                }
            }

        }
        return jsonParseData;
    }
    /**
     * One flattening step's output: finished key/value text in a sorted map, plus stacks of
     * objects and arrays still to flatten, each stored with its full key path.
     */
    static class JsonParseData{
        SortedMap<String,String> stringPair = new TreeMap<String, String>(new Comparator<String>(){
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        Stack<JsonObjStackData> jsonObjectStack=new Stack<>();
        Stack<JsonArrayStackData> jsonArrayStack = new Stack<>();
        public JsonParseData(){
        }
        public JsonParseData add(String key,String value){
            if( key!=null&&value!=null ) {
                stringPair.put(key,value);
            }
            return this;
        }
        public JsonParseData add(String key,JSONObject job){
            if( job!=null ) {
                jsonObjectStack.push(new JsonObjStackData(key,job));
            }
            return this;
        }
        public JsonParseData add(String key,JSONArray jar){
            if( jar!=null ) {
                jsonArrayStack.push(new JsonArrayStackData(key,jar));
            }
            return this;
        }
        public SortedMap<String,String> getStringPair(){
            return stringPair;
        }
        public Stack<JsonObjStackData> getJsonObjectStack(){
            return jsonObjectStack;
        }
        public Stack<JsonArrayStackData> getJsonArrayStack(){
            return jsonArrayStack;
        }
        /**
         * Popping and pushing reverses the other's stack order, which changes only visiting order,
         * not the sorted result.
         */
        public JsonParseData add(JsonParseData other){
            if( other!=null ) {
                stringPair.putAll(other.stringPair);
                while( !other.jsonObjectStack.isEmpty() ) {
                    JsonObjStackData jsonObjStackData = other.jsonObjectStack.pop();
                    if( jsonObjStackData!=null ) {
                        jsonObjectStack.push(jsonObjStackData);
                    }
                }
                while( !other.jsonArrayStack.isEmpty() ) {
                    JsonArrayStackData jsonArrayStackData = other.jsonArrayStack.pop();
                    if( jsonArrayStackData!=null ) {
                        jsonArrayStack.push(jsonArrayStackData);
                    }
                }
            }
            return this;
        }
        static class JsonObjStackData{
            String key;
            JSONObject jsonObject;
            public JsonObjStackData(String key,JSONObject jsonObject){
                this.key = key==null?"":key;
                this.jsonObject = jsonObject;
            }
            public String getKey(){return key;}
            public JSONObject getJsonObject(){return jsonObject;}
        }
        static class JsonArrayStackData{
            String key;
            JSONArray jsonArray;
            public JsonArrayStackData(String key,JSONArray jsonArray){this.key = key==null?"":key;this.jsonArray = jsonArray;}
            public String getKey(){return key;}
            public JSONArray getJsonArray(){return jsonArray;}
        }
    }
    /**
     * Returns uppercase hex of the SHA-256 of the UTF-8 bytes, or null if the algorithm or
     * encoding is unavailable.
     */
    private static String tryHashStringSha256(String input) {
        String hashString = null;
        try {
            MessageDigest hash  = MessageDigest.getInstance("SHA-256");
            hash.reset();
            hash.update(input.getBytes("UTF-8"));
            byte[] hashedBytes = hash.digest();
            hashString = bytesToHex(hashedBytes);
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hashString;
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns the signed byte into 0 to 255 before shifting; byte -1 becomes 255 and
            // yields "FF", whereas -1 >>> 4 would be a huge index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Joins the arguments, skipping nulls and "null" in any case, then returns characters 8 to 23
     * of the 32-character lowercase MD5 hex; ("a", null, "b") hashes "ab".
     */
    public static String productSign(String... args) {
        StringBuilder sb = new StringBuilder();
        for(String s : args) {
            if(s != null && !"null".equalsIgnoreCase(s)) {
                sb.append(s);
            }
        }
        return getMD5String(sb.toString()).substring(8, 24);
    }
    public interface ResultCallback{
        void onSucceed(String result);
        void onError(String phone, int eCode, String desc);
    }
    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    private static String getMD5String(String plainText){
        MessageDigest messageDigest = getMessageDigest();
        messageDigest.update(plainText.getBytes(StandardCharsets.UTF_8));
        return toHexString(messageDigest.digest());
    }

    private static MessageDigest getMessageDigest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }



    private static String toHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for ( int i = 0; i < bytes.length; i++){
            // High nibble first: byte 0xAB gives 0xA0 >>> 4 = 10, which is 'a', then 0x0B = 11,
            // which is 'b'.
            sb.append(hexChar[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexChar[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }



}
