// Stand-in for the conversation API. Usage: ConversationApiStub PORT TOKEN LABELS_FILE, where
// LABELS_FILE holds lines "label<TAB>example phrase".

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConversationApiStub {

  public static void main(String[] args) throws Exception {
    List<String> lines = Files.readAllLines(Path.of(args[2]));
    ObjectMapper mapper = new ObjectMapper();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/api/v3.0.0/messages/scores/", exchange -> {
      if (!("Bearer " + args[1]).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        exchange.sendResponseHeaders(401, -1);
        exchange.close();
        return;
      }
      String text = mapper.readTree(exchange.getRequestBody()).path("text").asText();
      Map<String, String> scores = new LinkedHashMap<>();
      for (String line : lines) {
        String[] labelAndExample = line.split("\t", 2);
        scores.put(labelAndExample[0], score(text, labelAndExample[1]));
      }
      byte[] body = mapper.writeValueAsBytes(Map.of("scores", scores));
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    System.out.println("Conversation API stand-in on " + server.getAddress() + " with " + lines.size() + " labels");
  }

  /**
   * Shared words / all words of the two: a higher score is a closer match.
   */
  private static String score(String text, String example) {
    Set<String> shared = words(text);
    Set<String> exampleWords = words(example);
    Set<String> all = new HashSet<>(shared);
    all.addAll(exampleWords);
    shared.retainAll(exampleWords);
    return String.format(Locale.ROOT, "%.4f", (double) shared.size() / all.size());
  }

  private static Set<String> words(String text) {
    Set<String> words = new HashSet<>(List.of(text.toLowerCase(Locale.ROOT).split("\\W+")));
    words.remove("");
    return words;
  }
}
