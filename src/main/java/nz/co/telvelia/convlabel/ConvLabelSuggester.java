/*
 * Suggests labels for a phrase by posting it to a remote scoring API, then turning the returned
 * label-to-score map into at most ten suggestions, highest score first. The constructor reads the
 * bearer token and API URL from the configuration. It then builds a Retrofit service on an OkHttp
 * client that logs each exchange and adds the bearer header to every request. suggestLabels
 * fetches scores through getScores, orders them with sortScores and converts them with
 * extractLabels before trimming the list.
 */
package nz.co.telvelia.convlabel;

import com.rabidgremlin.concord.plugin.InvalidConfigPropertiesException;
import com.rabidgremlin.concord.plugin.LabelSuggester;
import com.rabidgremlin.concord.plugin.SuggestedLabel;
import com.rabidgremlin.concord.plugin.SystemLabelStore;
import com.rabidgremlin.concord.plugin.UnableToGetSuggestionsException;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ConvLabelSuggester extends LabelSuggester {

  private Logger log = LoggerFactory.getLogger(ConvLabelSuggester.class);
  private ConversationService conversationService;
  private String bearerToken;
  private String apiUrl;
  private static final int SUGGESTIONS_LIMIT = 10;

  /**
   * Constructor
   *
   * @param systemLabelStore   The {@link com.rabidgremlin.concord.plugin.SystemLabelStore}.
   * @param configurationValues Any appropriate configuration values.
   * @throws InvalidConfigPropertiesException The values passed in the 'configurationValues' were invalid. The exception message should detail why.
   */
  public ConvLabelSuggester(SystemLabelStore systemLabelStore, Map<String, Object> configurationValues)
    throws InvalidConfigPropertiesException {

    super(systemLabelStore, configurationValues);

    // Must run before the Retrofit build, since baseUrl needs apiUrl and the auth interceptor
    // reads bearerToken.
    populateConfiguration();

    Retrofit retrofit = new Retrofit.Builder()
      .client(setupClient())
      .baseUrl(apiUrl)
      .addConverterFactory(JacksonConverterFactory.create())
      .build();

    this.conversationService = retrofit.create(ConversationService.class);
  }

  /**
   * Rejects an empty configuration or a missing key; a key holding a non-String value fails the
   * cast with ClassCastException instead.
   */
  private void populateConfiguration() throws InvalidConfigPropertiesException {
    if (configProperties.isEmpty()) {
      throw new InvalidConfigPropertiesException("Confiration is missing");
    }
    bearerToken = (String) configProperties.get("bearerToken");
    apiUrl = (String) configProperties.get("apiUrl");

    if (bearerToken == null) {
      throw new InvalidConfigPropertiesException("Missing bearer token configuration value");
    }
    if (apiUrl == null) {
      throw new InvalidConfigPropertiesException("Missing api url configuration value");
    }
  }

  /**
   * Suggest labels for the given phrase.
   *
   * @param phrase Phrase to suggest labels for.
   * @return A list of {@link com.rabidgremlin.concord.plugin.SuggestedLabel}s for the phrase.
   */
  @Override
  public List<SuggestedLabel> suggestLabels(final String phrase) throws UnableToGetSuggestionsException {

    var scores = getScores(phrase);

    // getScores throws rather than returning null, so this is reached only when the response body
    // carries no scores map; the caller then receives null, not an empty list.
    if (scores == null) {
      log.error("No scores retrieved for phrase: {}", phrase);
      return null;
    }

    scores = sortScores(scores);
    var suggestedLabels = extractLabels(scores);

    // Keeps the first SUGGESTIONS_LIMIT entries: 14 labels give the top 10, 3 labels give all 3.
    return suggestedLabels.subList(0, SUGGESTIONS_LIMIT > suggestedLabels.size() ? suggestedLabels.size() : SUGGESTIONS_LIMIT);
  }

  /**
   * Calls the API synchronously; an IOException and a null body both become
   * UnableToGetSuggestionsException, and Retrofit gives a null body for an HTTP error status too.
   */
  private Map<String, String> getScores(String phrase) throws UnableToGetSuggestionsException {
    MatchResponse matchResponse;

    try {
      MatchRequest matchRequest = new MatchRequest();
      matchRequest.setText(phrase);
      matchResponse = conversationService.getScores(matchRequest)
        .execute()
        .body();
    } catch (IOException e) {
      log.error("Error calling conversation api", e);
      throw new UnableToGetSuggestionsException("Error calling conversation api");
    }

    if (matchResponse == null) {
      throw new UnableToGetSuggestionsException("No response from api");
    }
    return matchResponse.getScores();
  }

  /**
   * Scores arrive as strings, so they are parsed as doubles and sorted descending, e.g. {a=0.2,
   * b=0.9} becomes {b=0.9, a=0.2}; LinkedHashMap keeps that order, and the merge function never
   * runs since the keys come from one map.
   */
  private Map<String, String> sortScores(Map<String, String> scores) {
    return scores.entrySet()
      .stream()
      .sorted(Map.Entry.<String, String>comparingByValue(Comparator.comparingDouble(Double::parseDouble).reversed()))
      .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
        (oldValue, newValue) -> oldValue, LinkedHashMap::new));
  }

  /**
   * Builds one SuggestedLabel per entry in map order, carrying only the label and its parsed
   * score.
   */
  private List<SuggestedLabel> extractLabels(Map<String, String> scores) {
    return scores.entrySet()
      .stream()
      .map(entry -> new SuggestedLabel(entry.getKey(), null, null, Double.parseDouble(entry.getValue())))
      .collect(Collectors.toList());
  }

  private OkHttpClient setupClient() {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> {
      log.info(message);
    });

    // BODY level logs request and response lines, headers and bodies at info through the class
    // logger.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

    // The auth header is added after the logging interceptor, so the token is not logged
    OkHttpClient.Builder builder =
      new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor((chain) -> {
          Request request = chain.request();
          // newBuilder copies the original request, so the only change is the added Authorization
          // header.
          Request newRequest = request.newBuilder()
            .addHeader("Authorization", "Bearer " + bearerToken)
            .build();
          return chain.proceed(newRequest);
        });
    return builder.build();
  }
}
