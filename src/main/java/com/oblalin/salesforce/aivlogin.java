/*
 * Runs four JSON POST requests against a reporting server, in order: sign in, check that a
 * datasource name is free, test a JDBC connection, then save the datasource. The base URL,
 * credentials and datasource settings come from ./new.properties. Each step returns a two-entry
 * map with keys "token" and "authtoken". main feeds the values of one step's map into the next
 * step's token and X-XSRFTOKEN headers, so the steps must run in this order. Every step reloads
 * the properties into the shared static prop and overwrites the static token and authtoken fields
 * with what the server sent back.
 */
package com.oblalin.salesforce;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Has only static members, so a run holds one session at a time, and concurrent callers would
 * share prop, token and authtoken.
 */
public class aivlogin {
	
	/**
	 * Replaced by a fresh load of ./new.properties in every step; it is public, so outside readers
	 * see the values loaded by the most recent step.
	 */
	public static Properties prop;
	
	/**
	 * Set by login from the auth-token response header and by later steps from the x-xsrftoken
	 * header; returned under the key "authtoken".
	 */
	static String authtoken = null;

	/**
	 * Set by login from the token field of the first JSON element and by later steps from the
	 * token response header; returned under the key "token".
	 */
	static String token = null;

	/** Escapes backslashes and double quotes, so that a property value can stand between quotes in JSON. */
	private static String jsonText(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added in front of
		// quotes are not doubled a second time; for example a"b\c becomes a\"b\\c.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

/**
 * Posts userName, password and a fixed deptCode to /authenticate. On status 200 it collects two
 * credentials: the auth-token response header and the token field of the first object in the JSON
 * array body. Any other status, a parse failure or any exception yields null, and exceptions print
 * their stack trace first.
 */
public static Map<String,String> login() {

    try {

        // The path is relative to the working directory, so the program must be started from the
        // folder holding new.properties.
        prop = new Properties();

        // load a properties file

        InputStream fis = new FileInputStream(new File("./new.properties"));

        prop.load(fis);
        fis.close();

        HttpResponse response = null;
        // Each step appends its own path to the url property, so url should hold only the server
        // root; a url ending in :8443 gives ...:8443/authenticate here.
        String baseurl = prop.getProperty("url");
        String url = "/authenticate";

        // A new client is built for each step, so no cookies or pooled connections carry over; the
        // session travels only through the token values passed between steps.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseurl + url);

        // Property values are placed between quotes with backslashes and double quotes escaped. A
        // missing property becomes the text "null" inside the quotes.
        StringBuffer requestBodyText = new StringBuffer(
                "{\"userName\":" + "\"" + jsonText(prop.getProperty("user")) + "\"" + ","
                        + "\"password\":" + "\"" + jsonText(prop.getProperty("pass")) + "\"" + "," + "\"deptCode\":" + "\""
                        + "Default" + "\"" + "}");

        StringEntity requestBody = new StringEntity(requestBodyText.toString());
        requestBody.setContentType("application/json");
        httpPost.setEntity(requestBody);



        httpPost.addHeader("Content-Type", "application/json");

        // execute blocks until the response arrives; a connection or I/O failure goes to the outer
        // catch and the method returns null.
        response = httpClient.execute(httpPost);

        // Only status 200 counts as success; other statuses fall through to return null without
        // printing anything.
        if (response.getStatusLine().getStatusCode() == 200) {
            String response_string = EntityUtils.toString(response.getEntity());
            Header authenticationtoken = response.getFirstHeader("auth-token");
            // If the server omits auth-token, getFirstHeader returns null and getValue throws,
            // which the outer catch turns into a null result.
            authtoken = authenticationtoken.getValue();
            try {
                // The body must be a JSON array whose first element is an object with a string
                // token field; an empty array throws JSONException, and a non-string token throws
                // ClassCastException, which the outer catch handles.
                JSONArray jsonArray = new JSONArray(response_string);
                token = (String) jsonArray.getJSONObject(0).get("token");
                // HashMap keeps no insertion order, so callers that walk the entries see them in
                // hash order rather than in the order they were put.
                Map<String, String> tokens = new HashMap<String, String>();
                tokens.put("token", token);
                tokens.put("authtoken",authtoken);
               return tokens;

            } catch (JSONException je) {

                je.printStackTrace();
            }
        } 
    }catch(Exception e) {
    	// Catches every exception type here, so login itself never throws; the caller only sees
    	// null.
    	e.printStackTrace();
    }
	return null;
}

/**
 * Asks /v5/data/datasources/name_avail whether the datasourcename property is free, sending the
 * session as the token and X-XSRFTOKEN headers. On status 200 with any body other than "0" it
 * returns the refreshed token and x-xsrftoken response headers. A body of "0" is reported as an
 * existing name and gives null. Only IOException is caught, so a missing response header throws
 * NullPointerException to the caller.
 */
public static Map<String,String> nameavailability(String headerToken, String xsrfToken) {

    try {
    	
        prop = new Properties();

        // load a properties file

        InputStream fis = new FileInputStream(new File("./new.properties"));
        prop.load(fis);
        fis.close();
        String baseurl = prop.getProperty("url");
        HttpResponse response = null;
        String url = "/v5/data/datasources/name_avail";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // ResponseContentEncoding decompresses gzip or deflate bodies, which the Accept-Encoding
        // header below invites; without it EntityUtils.toString would read compressed bytes.
        httpClient.addResponseInterceptor(new ResponseContentEncoding());
        HttpPost httpPost = new HttpPost(baseurl + url);

        // The body has a single name field; with datasourcename missing, the text null is the name
        // that gets checked.
        StringBuffer requestBodyText = new StringBuffer("{\"name\":" + "\""+jsonText(prop.getProperty("datasourcename"))+"\"" + "}");
        StringEntity requestBody = new StringEntity(requestBodyText.toString());
        requestBody.setContentType("application/json");
        httpPost.setEntity(requestBody);
        
        // Most of these headers are fixed browser-style values; the ones that vary are owner and
        // userName, taken from the user property, and X-XSRFTOKEN and token, taken from the
        // arguments.
        httpPost.addHeader("Accept", "application/json, text/plain, */*");
        httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        httpPost.addHeader("Accept-Language", "en-US,en;q=0.9");
        httpPost.addHeader("Cache-Control", "no-cache");
        httpPost.addHeader("Connection", "keep-alive");
        httpPost.addHeader("Content-Type", "application/json");
        httpPost.addHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
        // Host and Origin are fixed to reports.example:8443 whatever the url property says, so a
        // server named in url still receives these values.
        httpPost.addHeader("Host", "reports.example:8443");
        httpPost.addHeader("Origin", "https://reports.example:8443");
        httpPost.addHeader("Pragma", "no-cache");
        httpPost.addHeader("Referer", "https://reports.example:8443/aiv/Datasource");
        httpPost.addHeader("Sec-Fetch-Dest", "empty");
        httpPost.addHeader("Sec-Fetch-Mode", "cors");
        httpPost.addHeader("Sec-Fetch-Site", "same-origin");
        httpPost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.64 Safari/537.36");
        // xsrfToken goes into X-XSRFTOKEN and headerToken into token; main decides which map value
        // lands in each.
        httpPost.addHeader("X-XSRFTOKEN", xsrfToken);
        httpPost.addHeader("archiveMode", "false");
        httpPost.addHeader("brtm", "+05:30");
        httpPost.addHeader("dc", "Default");
        httpPost.addHeader("logs_category", "REPORTS");
        httpPost.addHeader("owner", prop.getProperty("user"));
        httpPost.addHeader("owner_roles", "Administrator");
        httpPost.addHeader("roles", "Administrator");
        httpPost.addHeader("sec-ch-ua", "\" Not A;Brand\";v=\"99\", \"Chromium\";v=\"101\", \"Google Chrome\";v=\"101\"");
        httpPost.addHeader("sec-ch-ua-mobile", "?0");
        httpPost.addHeader("sec-ch-ua-platform", "\"Windows\"");
        httpPost.addHeader("timezone", "+5:30");
        httpPost.addHeader("token", headerToken);
        httpPost.addHeader("userName", prop.getProperty("user"));
        httpPost.addHeader("vdc", "Default");
        response = httpClient.execute(httpPost);

        // A non-200 status prints a message and ends with null before the body is read.
        if (response.getStatusLine().getStatusCode() != 200) {
        	System.out.println("Status code is not 200");
        	return null;
        }
        else
        {
       String response_string = EntityUtils.toString(response.getEntity());  
      // The whole body must equal "0", ignoring case, to count as a name clash; any other text,
      // including an empty body, lets the step continue.
      if(response_string.equalsIgnoreCase("0")) {
    	  System.out.println("Datasource with same name already exist");  
    	  return null;
      }
            // The server returns fresh session values as response headers; they replace the static
            // fields and are the values the next step must send.
            token = response.getFirstHeader("token").getValue();
            authtoken = response.getFirstHeader("x-xsrftoken").getValue();
            try {
                Map<String, String> tokens = new HashMap<String, String>();
                tokens.put("token", token);
                tokens.put("authtoken",authtoken);
               return tokens;
            } catch (JSONException je) {

                je.printStackTrace();
            }
        
        }
    } catch (IOException e) {
       // Only I/O failures land here, and the method then returns null.
       e.printStackTrace();
    }

	return null;
}

/**
 * Reads ./new.properties from the working directory, as every step does.
 */
private static Map<String,String> testconnection(String headerToken, String xsrfToken) throws IOException {

    	
        // An IOException from opening or loading the file is not caught in this method and reaches
        // the caller.
        prop = new Properties();
        InputStream fis = new FileInputStream(new File("./new.properties"));

        prop.load(fis);
        fis.close();
        String baseurl = prop.getProperty("url");
        HttpResponse response = null;
        // Success here is judged from the body text as well as the status, unlike in the name
        // check.
        String url = "/v5/data/datasources/test/connection";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.addResponseInterceptor(new ResponseContentEncoding());
        HttpPost httpPost = new HttpPost(baseurl + url);

        StringBuffer requestBodyText = null;
            	// databasetype must be present, or equalsIgnoreCase throws NullPointerException.
            	// All three branches build the same body, and the type is sent exactly as written
            	// in the file. For any other type, nothing is sent and null is returned.
            	if(prop.getProperty("databasetype").equalsIgnoreCase("mysql")) {
       		 // Fields are, in order: protocol jdbc, type_database, jndi 0, driver_class_name,
       		 // name, url, username, password, and extra_info sent as the string "{}" rather than
       		 // as an object; for example databasetype=MySQL gives "type_database":"MySQL".
       		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
       				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
       				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
       				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
       				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
       		 
             	 }     
  
            	else if(prop.getProperty("databasetype").equalsIgnoreCase("postgresql")) {
            		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
               				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
               				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
               				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
               				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
                     }
               	 
            	 else if(prop.getProperty("databasetype").equalsIgnoreCase("mssql")) {
            		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
               				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
               				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
               				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
               				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
            	 }
            	else
            	{
            		// The comparison ignores case, so MySQL or MSSQL also match; any other value,
            		// including an empty one, ends here.
            		System.out.println("Not a Valid Database Type");
            		return null;
            	}
  
            	// The try covers only building, sending and reading the request; an IOException
            	// inside it prints and returns null.
            	try {

            StringEntity requestBody = new StringEntity(requestBodyText.toString());
            requestBody.setContentType("application/json");
            httpPost.setEntity(requestBody);  

            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Accept", "application/json, text/plain, */*");
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            httpPost.addHeader("Accept-Language", "en-US,en;q=0.9");
            httpPost.addHeader("Cache-Control", "no-cache");
            httpPost.addHeader("Connection", "keep-alive");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
            httpPost.addHeader("Host", "reports.example:8443");
            httpPost.addHeader("Origin", "https://reports.example:8443");
            httpPost.addHeader("Pragma", "no-cache");
            httpPost.addHeader("Referer", "https://reports.example:8443/aiv/Datasource");
            httpPost.addHeader("Sec-Fetch-Dest", "empty");
            httpPost.addHeader("Sec-Fetch-Mode", "cors");
            httpPost.addHeader("Sec-Fetch-Site", "same-origin");
            httpPost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.64 Safari/537.36");
            httpPost.addHeader("X-XSRFTOKEN", xsrfToken);
            httpPost.addHeader("archiveMode", "false");
            httpPost.addHeader("brtm", "+05:30");
            httpPost.addHeader("dc", "Default");
            httpPost.addHeader("logs_category", "REPORTS");
            httpPost.addHeader("owner", prop.getProperty("user"));
            httpPost.addHeader("owner_roles", "Administrator");
            httpPost.addHeader("roles", "Administrator");
            httpPost.addHeader("sec-ch-ua", "\" Not A;Brand\";v=\"99\", \"Chromium\";v=\"101\", \"Google Chrome\";v=\"101\"");
            httpPost.addHeader("sec-ch-ua-mobile", "?0");
            httpPost.addHeader("sec-ch-ua-platform", "\"Windows\"");
            httpPost.addHeader("timezone", "+5:30");
            httpPost.addHeader("token", headerToken);
            httpPost.addHeader("userName", prop.getProperty("user"));
            httpPost.addHeader("vdc", "Default");
            // ep=true is sent by this step and the save step but not by the name check.
            httpPost.addHeader("ep", "true");
            response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() != 200)
            {
            	System.out.println("Status code is not 200");
            	return null;
            }
            else
            {
           String response_string = EntityUtils.toString(response.getEntity());  
          // The whole body is printed before it is checked, so a failed test still shows the
          // server's message.
          System.out.println(response_string);
          // Success requires the body to contain the case-sensitive text Connection Successfully;
          // otherwise null is returned and no headers are read.
          if(!response_string.contains("Connection Successfully")) {
        	  return null;
          }
                // A missing token or x-xsrftoken header throws NullPointerException here, which
                // the IOException catch does not handle.
                token = response.getFirstHeader("token").getValue();
                authtoken = response.getFirstHeader("x-xsrftoken").getValue();
                try {
                    Map<String, String> tokens = new HashMap<String, String>();
                    tokens.put("token", token);
                    tokens.put("authtoken",authtoken);
                   return tokens;
                } catch (JSONException je) {

                    je.printStackTrace();
                }
            
            }
        } catch (IOException e) {
           e.printStackTrace();
        }
    
	return null;
}

/**
 * Posts the same datasource body as testconnection to /v5/data/datasources/save. On status 200 it
 * prints the body as the new datasource's ID and returns the refreshed token and x-xsrftoken
 * headers. No success marker is read from the body, so any 200 response counts as saved. An
 * unknown databasetype prints a message and returns null before any request is sent.
 */
public static Map<String,String> createdatasource(String headerToken, String xsrfToken) throws IOException {
	
    	
    prop = new Properties();
   InputStream fis = new FileInputStream(new File("./new.properties"));
    prop.load(fis);
    fis.close();
    String baseurl = prop.getProperty("url");
    HttpResponse response = null;
    String url = "/v5/data/datasources/save";
    DefaultHttpClient httpClient = new DefaultHttpClient();
    httpClient.addResponseInterceptor(new ResponseContentEncoding());
    HttpPost httpPost = new HttpPost(baseurl + url);

    StringBuffer requestBodyText = null;
    
        	// A missing databasetype property throws NullPointerException at this call, before any
        	// request is built.
        	if(prop.getProperty("databasetype").equalsIgnoreCase("mysql")) {
   		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
   				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
   				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
   				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
   				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
   		 
     	 }     

        	else if(prop.getProperty("databasetype").equalsIgnoreCase("postgresql")) {
        		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
           				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
           				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
           				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
           				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
             }
           	 
        	 else if(prop.getProperty("databasetype").equalsIgnoreCase("mssql")) {
        		 requestBodyText = new StringBuffer("{\"protocol\":\"" + "jdbc" + "\"" + ","+"\"type_database\":" +
           				 "\""+jsonText(prop.getProperty("databasetype"))+"\"" + ","+"\"jndi\":0,\"driver_class_name\":"+ 
           				 "\""+jsonText(prop.getProperty("databasedriver"))+"\""+","+"\"name\":" + "\""+jsonText(prop.getProperty("datasourcename")) +"\"" + ","+"\"url\":"+
           				 "\""+jsonText(prop.getProperty("datasourceurl"))+"\""+","+"\"username\":"+ "\""+jsonText(prop.getProperty("databaseusername"))+"\""+","+
           				 "\"password\":" + "\""+jsonText(prop.getProperty("databasepassword"))+"\""+ ","+"\"extra_info\":"+"\"{}\""+"}");
        	 }
        	else
        	{
        		System.out.println("Not a Valid Database Type");
        		return null;
        	}
 
           	try {

           StringEntity requestBody = new StringEntity(requestBodyText.toString());
           requestBody.setContentType("application/json");
           httpPost.setEntity(requestBody);  

           httpPost.addHeader("Content-Type", "application/json");
           httpPost.addHeader("Accept", "application/json, text/plain, */*");
           httpPost.addHeader("Accept-Encoding", "gzip, deflate");
           httpPost.addHeader("Accept-Language", "en-US,en;q=0.9");
           httpPost.addHeader("Cache-Control", "no-cache");
           httpPost.addHeader("Connection", "keep-alive");
           httpPost.addHeader("Content-Type", "application/json");
           httpPost.addHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
           httpPost.addHeader("Host", "reports.example:8443");
           httpPost.addHeader("Origin", "https://reports.example:8443");
           httpPost.addHeader("Pragma", "no-cache");
           httpPost.addHeader("Referer", "https://reports.example:8443/aiv/Datasource");
           httpPost.addHeader("Sec-Fetch-Dest", "empty");
           httpPost.addHeader("Sec-Fetch-Mode", "cors");
           httpPost.addHeader("Sec-Fetch-Site", "same-origin");
           httpPost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.64 Safari/537.36");
           httpPost.addHeader("X-XSRFTOKEN", xsrfToken);
           httpPost.addHeader("archiveMode", "false");
           httpPost.addHeader("brtm", "+05:30");
           httpPost.addHeader("dc", "Default");
           httpPost.addHeader("logs_category", "REPORTS");
           httpPost.addHeader("owner", prop.getProperty("user"));
           httpPost.addHeader("owner_roles", "Administrator");
           httpPost.addHeader("roles", "Administrator");
           httpPost.addHeader("sec-ch-ua", "\" Not A;Brand\";v=\"99\", \"Chromium\";v=\"101\", \"Google Chrome\";v=\"101\"");
           httpPost.addHeader("sec-ch-ua-mobile", "?0");
           httpPost.addHeader("sec-ch-ua-platform", "\"Windows\"");
           httpPost.addHeader("timezone", "+5:30");
           httpPost.addHeader("token", headerToken);
           httpPost.addHeader("userName", prop.getProperty("user"));
           httpPost.addHeader("vdc", "Default");
           httpPost.addHeader("ep", "true");
           response = httpClient.execute(httpPost);

           if (response.getStatusLine().getStatusCode() != 200)
           {
           	System.out.println("Status code is not 200");
           	return null;
           }
           else
           {
          String response_string = EntityUtils.toString(response.getEntity());  
         // The body is printed as received and is not parsed, so whatever the save returns appears
         // after the prefix.
         System.out.println("Datasource created with ID---"+response_string);
        	  
               // Both headers must be present, or a NullPointerException reaches the caller.
               token = response.getFirstHeader("token").getValue();
               authtoken = response.getFirstHeader("x-xsrftoken").getValue();
               try {
                   Map<String, String> tokens = new HashMap<String, String>();
                   tokens.put("token", token);
                   tokens.put("authtoken",authtoken);
                  return tokens;
               } catch (JSONException je) {

                   je.printStackTrace();
               }
           
           }
       } catch (IOException e) {
          e.printStackTrace();
       }
   
	return null;
}


	/**
	 * Runs the four steps in order, unpacking each step's map into the two arguments of the next.
	 * A step that returns null makes the following entrySet call throw NullPointerException, which
	 * stops the run.
	 */
	public static void main(String[] args) throws IOException {

		String loginToken = null;
		String loginXsrf = null;
		String nameavailToken = null;
		String nameavailXsrf = null;		
		Map<String, String> responce = login();
		// Each pass takes two entries: the first entry's value goes to the Xsrf variable and the
		// second's to the Token variable. Pairing is by position in HashMap iteration order, not
		// by key. With exactly two entries the loop runs once.
		Iterator<Map.Entry<String, String>> iterator = responce.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			loginXsrf = entry.getValue();
			Map.Entry<String, String> testconnectionentry = iterator.next();
			loginToken = testconnectionentry.getValue();
		}
		
		// The second entry's value is passed as headerToken and the first entry's value as
		// xsrfToken.
		Map<String, String> nameavail = nameavailability(loginToken, loginXsrf);
		Iterator<Map.Entry<String, String>> iterator2 = nameavail.entrySet().iterator();
		while (iterator2.hasNext()) {
			Map.Entry<String, String> entry = iterator2.next();
			nameavailXsrf = entry.getValue();
			Map.Entry<String, String> testconnectionentry = iterator2.next();
			nameavailToken = testconnectionentry.getValue();
		}
		String testconnectionXsrf = null;
		String testconnectionToken = null;
		
		// The values refreshed by the name check, not the login values, are passed on here.
		Map<String, String> testconn = testconnection(nameavailToken, nameavailXsrf);
		Iterator<Map.Entry<String, String>> iterator3 = testconn.entrySet().iterator();
		while (iterator3.hasNext()) {
			Map.Entry<String, String> entry = iterator3.next();
			testconnectionXsrf = entry.getValue();
			Map.Entry<String, String> testconnectionentry = iterator3.next();
			testconnectionToken = testconnectionentry.getValue();
		}
		String datasourceXsrf = null;
		String datasourceToken = null;
		
		// This is the last step; its returned values are stored in locals, and no further request
		// follows.
		Map<String, String> datasourceresponse = createdatasource(testconnectionToken, testconnectionXsrf);
		Iterator<Map.Entry<String, String>> iterator4 = datasourceresponse.entrySet().iterator();
		while (iterator4.hasNext()) {
			Map.Entry<String, String> entry = iterator4.next();
			datasourceXsrf = entry.getValue();
			Map.Entry<String, String> testconnectionentry = iterator4.next();
			datasourceToken = testconnectionentry.getValue();
		}
		
		
	}


}
