/*
 * Tests ConvLabelSuggester against a local MockWebServer that stands in for the conversation API.
 * Each test enqueues canned responses, builds a suggester whose apiUrl is the server's root URL,
 * and checks the returned labels, the recorded request or the exception message. Responses are
 * served one per request in enqueue order.
 */
package nz.co.telvelia.convlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.rabidgremlin.concord.plugin.InvalidConfigPropertiesException;
import com.rabidgremlin.concord.plugin.SuggestedLabel;
import com.rabidgremlin.concord.plugin.SystemLabelStore;
import com.rabidgremlin.concord.plugin.UnableToGetSuggestionsException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class ConvLabelSuggesterTest {

  private final MockWebServer server = new MockWebServer();

  @After
  public void stopServer() throws Exception {
    server.shutdown();
  }

  private ConvLabelSuggester suggester(Map<String, Object> config) throws InvalidConfigPropertiesException {
    return new ConvLabelSuggester(new SystemLabelStore(), config);
  }

  private Map<String, Object> config() {
    return Map.of("apiUrl", server.url("/").toString(), "bearerToken", "secret");
  }

  @Test
  public void suggestsTheTenHighestScoresInOrder() throws Exception {
    // Builds "label0":"0" through "label11":"11", each score equal to its index and sent as text;
    // substring(1) drops the leading comma.
    String scores = "";
    for (int i = 0; i < 12; i++) {
      scores += String.format(",\"label%d\":\"%d\"", i, i);
    }
    server.enqueue(new MockResponse().setBody("{\"scores\":{" + scores.substring(1) + "}}"));

    List<SuggestedLabel> labels = suggester(config()).suggestLabels("where is my parcel");

    // Only the ten highest are kept, in descending order, so label0 and label1 drop out; the last
    // kept, label2, has score 2 parsed from "2".
    assertEquals(List.of("label11", "label10", "label9", "label8", "label7", "label6", "label5", "label4",
      "label3", "label2"), labels.stream().map(SuggestedLabel::getLabel).collect(Collectors.toList()));
    assertEquals(2, labels.get(9).getScore(), 0);
    RecordedRequest request = server.takeRequest();
    // The path is appended to the apiUrl root, and the token from the config becomes the Bearer
    // header.
    assertEquals("POST /api/v3.0.0/messages/scores/ HTTP/1.1", request.getRequestLine());
    assertEquals("Bearer secret", request.getHeader("Authorization"));
    assertEquals("{\"text\":\"where is my parcel\"}", request.getBody().readUtf8());
  }

  @Test
  public void rejectsIncompleteConfiguration() {
    // Messages are compared verbatim: an empty map fails first, and each map with one key reports
    // the other key as missing.
    assertConfigError("Confiration is missing", Map.of());
    assertConfigError("Missing bearer token configuration value", Map.of("apiUrl", "http://localhost/"));
    assertConfigError("Missing api url configuration value", Map.of("bearerToken", "secret"));
  }

  private void assertConfigError(String message, Map<String, Object> config) {
    assertEquals(message, assertThrows(InvalidConfigPropertiesException.class, () -> suggester(config)).getMessage());
  }

  @Test
  public void reportsApiFailures() throws Exception {
    ConvLabelSuggester suggester = suggester(config());
    // A 401 status gives "No response from api", while a 200 whose body lacks scores yields null
    // rather than an exception.
    server.enqueue(new MockResponse().setResponseCode(401));
    assertApiError("No response from api", suggester);
    server.enqueue(new MockResponse().setBody("{}"));
    assertNull(suggester.suggestLabels("hi"));
    // With the server stopped the call cannot connect, which gives the third message.
    server.shutdown();
    assertApiError("Error calling conversation api", suggester);
  }

  private void assertApiError(String message, ConvLabelSuggester suggester) {
    assertEquals(message,
      assertThrows(UnableToGetSuggestionsException.class, () -> suggester.suggestLabels("hi")).getMessage());
  }
}
