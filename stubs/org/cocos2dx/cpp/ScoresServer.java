/*
 * Stand-in for the game's scores server, www.scores.example (stubs/hosts points that name at 127.0.0.2).
 * It keeps players and each player's best record in memory, for the tests and the start command.
 */
package org.cocos2dx.cpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresServer implements HttpHandler {

    // FragmentInput drops the first character of its answer
    private static final String BOM = "\uFEFF";

    private final Map<String, String> Passwords = new HashMap<String, String>();
    private final Map<String, Integer> Best = new HashMap<String, Integer>();
    private HttpServer Server;

    public static ScoresServer start() throws IOException
    {
        ScoresServer S = new ScoresServer();
        S.Server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        S.Server.createContext("/", S);
        S.Server.start();
        return S;
    }

    public void stop()
    {
        Server.stop(0);
    }

    public void handle(HttpExchange Ex) throws IOException
    {
        String Path = Ex.getRequestURI().getPath();
        Map<String, String> Q = new HashMap<String, String>();
        String Query = Ex.getRequestURI().getRawQuery();
        if (Query != null)
        {
            for (String Pair : Query.split("&"))
            {
                int Eq = Pair.indexOf('=');
                Q.put(Pair.substring(0, Eq), URLDecoder.decode(Pair.substring(Eq + 1), "UTF-8"));
            }
        }

        String Answer;
        if (Path.equals("/info_debug.php"))
        {
            Answer = "ok";
        }
        else if (Path.equals("/insert_nickname.php"))
        {
            String Known = Passwords.get(Q.get("nickname"));
            if (Known == null)
            {
                Passwords.put(Q.get("nickname"), Q.get("password"));
            }
            Answer = BOM + (Known == null || Known.equals(Q.get("password")) ? "Complete" : "ErrorPass");
        }
        else if (Path.equals("/get_records.php"))
        {
            StringBuilder Table = new StringBuilder();
            for (String Nick : table())
            {
                Table.append(Nick).append('|').append(Best.get(Nick)).append(';');
            }
            Answer = Table.toString();
        }
        else if (Path.equals("/insert_record.php"))
        {
            String Nick = Q.get("nickname");
            int Record = Integer.parseInt(Q.get("record"));
            if (!Best.containsKey(Nick) || Best.get(Nick) < Record)
            {
                Best.put(Nick, Record);
            }
            Answer = String.valueOf(table().indexOf(Nick) + 1);
        }
        else
        {
            Ex.sendResponseHeaders(404, -1);
            Ex.close();
            return;
        }

        byte[] Body = Answer.getBytes("UTF-8");
        Ex.sendResponseHeaders(200, Body.length == 0 ? -1 : Body.length);
        OutputStream Out = Ex.getResponseBody();
        Out.write(Body);
        Out.close();
    }

    // nicknames, best record first
    private List<String> table()
    {
        List<String> Nicks = new ArrayList<String>(Best.keySet());
        Collections.sort(Nicks, new Comparator<String>() {
            public int compare(String A, String B)
            {
                return Best.get(B).compareTo(Best.get(A));
            }
        });
        return Nicks;
    }
}
