package api;

import com.tordetra.retrofit.model.RemoteResource;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Fetches the index of one remote folder. folderUrl is absolute and ends in "/"; the server
     * answers {"dir":[{"file":"name"}, ...]}.
     */
    @GET
    Call<RemoteResource> getRemoteResource(@Url String folderUrl);
}
