/*
 * Declares the Retrofit call posting a MatchRequest to the scores path under the base URL.
 */
package nz.co.telvelia.convlabel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConversationService {

  @POST("api/v3.0.0/messages/scores/")
  Call<MatchResponse> getScores(@Body MatchRequest matchRequest);
}
