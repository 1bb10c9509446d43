/*
 * Builds deferred HTTP requests: the factories that return a Callable build, only when call()
 * runs, an OkHttp request carrying package-name and version headers plus the login token. They
 * execute it synchronously on the shared client and parse a successful body with Gson into the
 * class passed in. A 401 status becomes a ServiceResponse with code "401". Any other failure
 * status or an IOException becomes one with code "500". Constants.LOGIN_TOKEN is read when call()
 * runs, not when the Callable is created.
 */
package strangers.chat.NetworkCalls;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import strangers.chat.Constants;
import strangers.chat.Model.ServiceResponse;

public class CreateCallable
{
	/**
	 * One client is shared by every request built here, so they share its connection pool and its
	 * 30-second connect, read and write timeouts.
	 */
	public static         OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();
	private static        Gson   gson         = new Gson();
	/**
	 * Media type of the JSON bodies that the object-posting post sends.
	 */
	public static final   MediaType JSON       = MediaType.parse("application/json; charset=utf-8");

	@SuppressWarnings("unchecked")
	public static Callable post(final Class responseClass, Object requestObject, final String url)
	{
		return new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					RequestBody body = RequestBody.create(JSON, gson.toJson(requestObject));
					Request.Builder builder = new Request.Builder()
							.url(url)
							.addHeader("app_package_name", "strangers.chat")
							.addHeader("version", String.valueOf(82))
							.post(body);
					// The token header is skipped when the token is null or empty, so
					// unauthenticated calls carry only the package and version headers.
					if(Constants.LOGIN_TOKEN != null && !Constants.LOGIN_TOKEN.isEmpty())
					{
						builder.addHeader("login-token", Constants.LOGIN_TOKEN);
					}
					Request request = builder.build();

					final Response response = client.newCall(request).execute();
					// Besides isSuccessful(), the code must be exactly 200: a 201 or 204 skips
					// parsing and falls through to the "500" result.
					if(response != null && response.code() == 200 && response.isSuccessful() && response.body() != null)
					{
						// string() reads the whole body and closes it, so no explicit close is
						// needed on this path.
						final String bodyString = response.body().string();
						return gson.fromJson(bodyString, responseClass);
					}
					else if(response.code() == 401)
					{
						response.close();
						return new ServiceResponse("401", "User not logged in");
					}
					// Any other status: the unread body is closed, freeing its connection.
					response.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				// Reached for any status other than 200 or 401 and for an IOException, so callers
				// cannot tell a network failure from a server error by this result; other
				// exceptions propagate out of call().
				return new ServiceResponse("500", "Post Response is null");
			}
		};

	}

	@SuppressWarnings("unchecked")
	public static Callable get(final Class responseClass, final String url, final Map<String, String> queryParams)
	{
		return new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					// Query parameters are encoded by HttpUrl.Builder; queryParams must be
					// non-null, since forEach is called on it directly.
					HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
					queryParams.forEach(builder::addQueryParameter);
					final Map<String, String> headerMap = new HashMap<>();
					// Unlike the POST and DELETE builders, an empty token is still sent here; only
					// null is skipped.
					if(Constants.LOGIN_TOKEN != null)
					{
						headerMap.put("login-token", Constants.LOGIN_TOKEN);
					}
					headerMap.put("app_package_name", "strangers.chat");
					headerMap.put("version", String.valueOf(82));

					Request request = new Request.Builder()
							.headers(Headers.of(headerMap))
							.url(builder.build().toString())
							.get()
							.build();

					final Response response = client.newCall(request).execute();
					// Any 2xx status is parsed here, not only 200, so a 204 with an empty body
					// reaches Gson.
					if(response != null && response.isSuccessful() && response.body() != null)
					{
						String bodyString = response.body().string();
						return gson.fromJson(bodyString, responseClass);
					}
					else if(response.code() == 401)
					{
						response.close();
						return new ServiceResponse("401", "User not logged in");
					}
					// Any other status: the unread body is closed, freeing its connection.
					response.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				return new ServiceResponse("500", "Get Response is null");
			}
		};
	}
	public static Callable<Object> deleteImage(final Class responseClass, final String url, final Integer imageId)
	{
		return new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
					// The id travels as the imageId query parameter, e.g. url?imageId=42; a null
					// id is sent as the text "null".
					builder.addQueryParameter("imageId",String.valueOf(imageId));

					Request.Builder requestBuilder = new Request.Builder()
							.url(builder.build().toString())
							.addHeader("app_package_name", "strangers.chat")
							.addHeader("login-token", Constants.LOGIN_TOKEN)
							.addHeader("version", String.valueOf(82))
							.delete();

					final Response response = client.newCall(requestBuilder.build()).execute();
					if(response != null && response.isSuccessful() && response.body() != null)
					{
						String bodyString = response.body().string();
						return gson.fromJson(bodyString, responseClass);
					}
					else if(response.code() == 401)
					{
						response.close();
						return new ServiceResponse("401", "User not logged in");
					}
					// Any other status: the unread body is closed, freeing its connection.
					response.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				return new ServiceResponse("500", "Get Response is null");
			}
		};
	}
	public static Callable post(final Class responseClass, final String url, final File file)
	{
		return new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
							.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
							.build();

					Request.Builder builder = new Request.Builder()
							.url(url)
							.addHeader("app_package_name", "strangers.chat")
							.addHeader("version", String.valueOf(82))
							.post(body);
					if(Constants.LOGIN_TOKEN != null && !Constants.LOGIN_TOKEN.isEmpty())
					{
						builder.addHeader("login-token", Constants.LOGIN_TOKEN);
					}
					Request request = builder.build();

					final Response response = client.newCall(request).execute();
					if(response != null && response.code() == 200 && response.isSuccessful() && response.body() != null)
					{
						String bodyString = response.body().string();
						return gson.fromJson(bodyString, responseClass);
					}
					else if(response.code() == 401)
					{
						response.close();
						return new ServiceResponse("401", "User not logged in");
					}
					// Any other status: the unread body is closed, freeing its connection.
					response.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				return new ServiceResponse("500", "Post Response is null");
			}
		};
	}
	/**
	 * deleteUrl is used as given, with no query parameters added, and only an exact 200 response
	 * is parsed.
	 */
	public static Callable<Object> delete(final Class responseClass, final String deleteUrl)
	{
		return new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					Request.Builder builder = new Request.Builder()
							.url(deleteUrl)
							.addHeader("app_package_name", "strangers.chat")
							.addHeader("version", String.valueOf(82))
							.delete();
					if(Constants.LOGIN_TOKEN != null && !Constants.LOGIN_TOKEN.isEmpty())
					{
						builder.addHeader("login-token", Constants.LOGIN_TOKEN);
					}
					Request request = builder.build();

					final Response response = client.newCall(request).execute();
					if(response != null && response.code() == 200 && response.isSuccessful() && response.body() != null)
					{
						String bodyString = response.body().string();
						return gson.fromJson(bodyString, responseClass);
					}
					else if(response.code() == 401)
					{
						response.close();
						return new ServiceResponse("401", "User not logged in");
					}
					// Any other status: the unread body is closed, freeing its connection.
					response.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				return new ServiceResponse("500", "Post Response is null");
			}
		};
	}
	public static Callable<Object> get(final Class responseClass, final String url)
	{
		return null;
	}
}
