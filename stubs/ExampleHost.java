// Does the host program's part and no more: creates the plug-in from the system properties apiUrl
// and bearerToken and prints its suggestions for each phrase argument.

import com.rabidgremlin.concord.plugin.SuggestedLabel;
import com.rabidgremlin.concord.plugin.SystemLabelStore;

import java.util.HashMap;
import java.util.Map;

import nz.co.telvelia.convlabel.ConvLabelSuggester;

public class ExampleHost {

  public static void main(String[] args) throws Exception {
    Map<String, Object> config = new HashMap<>();
    for (String key : new String[] {"apiUrl", "bearerToken"}) {
      if (System.getProperty(key) != null) {
        config.put(key, System.getProperty(key));
      }
    }
    var suggester = new ConvLabelSuggester(new SystemLabelStore(), config);
    for (String phrase : args) {
      System.out.println(phrase);
      for (SuggestedLabel label : suggester.suggestLabels(phrase)) {
        System.out.println("  " + label.getLabel() + "\t" + label.getScore());
      }
    }
  }
}
