/*
 * Stand-in for the meteoline.hu weather feed: serves meteo_actual_data.xml and meteo_forecast_data.xml
 * (the XML ProcessXml reads), built on each request from data/weatherfeed/weather.properties with the
 * dates set to today and the following days. Without the data file both documents answer 404.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TreeMap;

public class WeatherFeed implements Handler {

    static final String ACTUAL = "/data/xml/meteo_actual_data.xml";
    static final String FCAST = "/data/xml/meteo_forecast_data.xml";
    private static final String[] FCAST_TAGS = {"temp_min", "temp_max", "idokep06", "idokep12", "idokep18", "precipitation"};

    @Override
    public StubServer.Reply handle(StubServer.Request r) throws Exception {
        File file = new File(StubServer.dataDir("weatherfeed"), "weather.properties");
        if (!(ACTUAL.equals(r.path) || FCAST.equals(r.path)) || !file.isFile()) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        return StubServer.Reply.xml(ACTUAL.equals(r.path) ? actual(data) : forecast(data));
    }

    private String actual(Properties data) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n  <act_data>");
        tag(sb, "date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        for (String key : new String[] {"temperature", "UVB_max", "icon", "water_stand_morning", "water_temp_morning"}) {
            tag(sb, key, data.getProperty("actual." + key, ""));
        }
        return sb.append("</act_data>\n</data>\n").toString();
    }

    private String forecast(Properties data) {
        TreeMap<Integer, String> days = new TreeMap<Integer, String>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("forecast.")) {
                days.put(Integer.valueOf(key.substring(9)), data.getProperty(key));
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
        for (Integer offset : days.keySet()) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, offset);
            String[] values = days.get(offset).split(",");
            sb.append("  <fcast_data>");
            tag(sb, "date", fmt.format(day.getTime()));
            for (int i = 0; i < FCAST_TAGS.length; i++) {
                tag(sb, FCAST_TAGS[i], i < values.length ? values[i].trim() : "");
            }
            sb.append("</fcast_data>\n");
        }
        return sb.append("</data>\n").toString();
    }

    private static void tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
    }
}
