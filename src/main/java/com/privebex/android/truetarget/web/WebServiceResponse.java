/*
 * Turns an OkHttp response into parsed JSON and then hands out typed views of it. parseResponse
 * and parseRESTResponse share the same steps: gunzip when Content-Encoding says gzip, read the
 * tree, optionally pretty-log it, require an object root, and bind the messages array. They differ
 * in the message type they bind and in whether content is the content field or the whole root. The
 * get overloads walk a dot path into content and map the node with the shared Json mapper, falling
 * back to a default. parseError reduces an error body to a message and description pair.
 */
package com.privebex.android.truetarget.web;

import android.util.Log;
import android.util.Pair;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.Message;
import com.privebex.android.truetarget.domain.RestfulMessage;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

public class WebServiceResponse {
	private static final String TAG = WebServiceResponse.class.getSimpleName();

	private Response httpResponse = null;
	private JsonNode content = null;
	/**
	 * Starts as an empty list, and setMessages may replace it; parseRESTResponse leaves it empty
	 * and fills restfulMessages instead, which stays null otherwise.
	 */
	private List<Message> messages;

	private List<RestfulMessage> restfulMessages;

	public WebServiceResponse() {
		this.messages = new ArrayList<Message>();
	}

	/**
	 * Reads the body stream once, adding the gzip wrapper by hand when the header says gzip. A
	 * root that is null or not an object throws JsonParseException, after the optional print. If
	 * messages is missing or not an array, the empty default list stays. Content is only the
	 * root's content field, so it is null when that field is absent.
	 */
	public static WebServiceResponse parseResponse(Response response, String suffix, boolean isPrintResponse) throws IOException {
		WebServiceResponse webServiceResponse = new WebServiceResponse();

		webServiceResponse.setHttpResponse(response);

		// parse response
		InputStream is = response.body().byteStream();

		// check if body is compressed
		String contentEncoding = response.header("Content-Encoding");
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		}

		JsonNode respJson = Json.getMapper().readTree(is);
		if (isPrintResponse){
			printResponse(respJson, suffix);
		}

		if (respJson == null || !respJson.isObject()) {
			throw new JsonParseException("response root element is not an object", JsonLocation.NA);
		}

		// read messages
		JsonNode messages = respJson.get("messages");
		if (messages != null && messages.isArray()) {
			// The messages node is written back to text and read again as a typed list.
			webServiceResponse.setMessages(Json.getMapper().readValue(messages.toString(), new TypeReference<List<Message>>() {
			}));
		}

		// set body
		JsonNode content = respJson.get("content");
		webServiceResponse.setContent(content);
		return webServiceResponse;
	}

	/**
	 * Same steps as parseResponse, but messages bind as RestfulMessage and the whole root becomes
	 * content, so get paths start at the top level.
	 */
	public static WebServiceResponse parseRESTResponse(Response response, String suffix, boolean isPrintResponse) throws IOException {
		WebServiceResponse webServiceResponse = new WebServiceResponse();

		webServiceResponse.setHttpResponse(response);

		// parse response
		InputStream is = response.body().byteStream();

		// check if body is compressed
		String contentEncoding = response.header("Content-Encoding");
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		}

		JsonNode respJson = Json.getMapper().readTree(is);
		if (isPrintResponse){
			printResponse(respJson, suffix);
		}

		if (respJson == null || !respJson.isObject()) {
			throw new JsonParseException("response root element is not an object", JsonLocation.NA);
		}

		// read messages
		JsonNode messages = respJson.get("messages");
		if (messages != null && messages.isArray()) {
			webServiceResponse.setRestfulMessages(Json.getMapper().readValue(messages.toString(), new TypeReference<List<RestfulMessage>>() {
			}));
		}

		// set body
		webServiceResponse.setContent(respJson);
		return webServiceResponse;
	}

	/**
	 * The whole body is read as a string first, so the raw text can still be returned. A parse
	 * failure and a non-object root both land in the catch, which gives the raw body as the
	 * message and an empty description.
	 */
	public static Pair<String, String> parseError(Response response) throws IOException {
		String message = "", description = "";
		String responseBody = Utils.inputStreamToString(response.body().byteStream());

		JsonNode respJson;
		try {
			respJson = Json.getMapper().readTree(responseBody);

			if (respJson == null || !respJson.isObject()) {
				throw new JsonParseException("response root element is not an object", null);
			}

			if(respJson.get("messages") != null){

				JsonNode messages = respJson.get("messages");

                // findValue searches the messages subtree for the first message field, so with an
                // array it finds the first element's; toString yields its JSON text, which keeps
                // the quotes around a string.
                JsonNode messageNode = messages.findValue("message");
                message = messageNode != null ? messageNode.toString() : "";
				// has looks only at a direct field of messages, while findValue would search
				// deeper; when messages is an array, has returns false and description stays
				// empty.
				if(messages.has("description")) {
					description = messages.findValue("description").toString();
				}
			}
		} catch(JsonParseException jpe){
			message = responseBody;
		}

		return new Pair<String, String>(message, description);
	}

	/**
	 * A separate default ObjectMapper is used only for pretty printing; errors are logged, not
	 * thrown, so printing cannot stop parsing.
	 */
	private static void printResponse(JsonNode respJson, String suffix) {
		ObjectMapper mapper = new ObjectMapper();

		try {
			String jsonInString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(respJson);
			Utils.LogLongString(TAG, jsonInString, suffix);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Matches type without regard to case; type must be non-null because equalsIgnoreCase is
	 * called on it. Returns a new list, which is empty when nothing matches.
	 */
	public List<Message> getMessages(String type) {
		List<Message> filteredMessages = new ArrayList<Message>();

		if (messages != null) {
			for (Message message : messages) {
				if (type.equalsIgnoreCase(message.getType())) {
					filteredMessages.add(message);
				}
			}
		}
		return filteredMessages;
	}

	public boolean containsMessageType(String type) {
		List<Message> filteredMessage = getMessages(type);
		return !filteredMessage.isEmpty();
	}

	// returns a sub-element of content
	public JsonNode get(String path) {
		JsonNode node = content;

		// A null or blank path returns content itself. Segments split on dots: an object takes a
		// field name and an array takes a numeric index, so items.0.name reads
		// content.items[0].name. A missing field ends the loop with null, while a non-numeric
		// array index, or any segment on a scalar, logs and returns null.
		if (path != null && path.trim().length() > 0) {
			String[] pathElem = path.split("\\.");

			// convert path to node
			for (int i = 0; node != null && i < pathElem.length; i++) {
				if (node.isObject()) {
					node = node.get(pathElem[i]);
					continue;
				} else if (node.isArray()) {
					try {
						node = node.get(Integer.parseInt(pathElem[i]));
						continue;
					} catch (NumberFormatException nfe) {
						Log.w(TAG, "invalid array index" + nfe);
						return null;
					}
				} else {
					Log.w(TAG, "invalid property[" + path + "] for content: " + content);
					return null;
				}
			}
		}

		return node;
	}

	// returns the content as a specific type
	public <T> T get(Class<T> clazz) {
		return get(content, clazz, null);
	}

	// returns the sub-element of content as a specific type
	public <T> T get(String path, Class<T> clazz) {
		return get(path, clazz, null);
	}

	// returns the sub-element of content as a specific type or a default value
	// if value does not exist
	public <T> T get(String path, Class<T> clazz, T defaultVal) {
		JsonNode value = get(path);
		return get(value, clazz, defaultVal);
	}

	/**
	 * Maps by writing the node to text and reading it back as clazz. An absent node, a JSON null
	 * result, or a mapping or read error each yield defaultVal, and errors are logged rather than
	 * thrown.
	 */
	public <T> T get(JsonNode node, Class<T> clazz, T defaultVal) {
		T value = defaultVal;
		if (node != null) {
			try {
				value = (T) Json.getMapper().readValue(node.toString(), clazz);

				if (value == null) {
					value = defaultVal;
				}
			} catch (JsonMappingException jme) {
				Log.e(TAG, "failed to map object:\n" + node + "\n" + jme);
			} catch (JsonParseException jpe) {
				Log.e(TAG, "failed to parse object:\n" + node + "\n" + jpe);
			} catch (IOException ioe) {
				Log.e(TAG, "failed to read object:\n" + node + "\n" + ioe);
			}
		}
		return value;
	}

	public <T> T get(String path, TypeReference<?> reference) {
		return get(path, reference, null);
	}

	public <T> T get(String path, TypeReference<?> reference, T defaultVal) {
		JsonNode value = get(path);
		return get(value, reference, defaultVal);
	}

	public <T> T get(TypeReference<?> reference) {
		return get(content, reference, null);
	}

	/**
	 * Same fallback rules as the Class overload; the cast to T is not checked here, so a reference
	 * that doesn't match the caller's T fails where the caller uses the value.
	 */
	public <T> T get(JsonNode node, TypeReference<?> reference, T defaultVal) {
		T value = defaultVal;
		if (node != null) {
			try {
				value = (T) Json.getMapper().readValue(node.toString(), reference);

				if (value == null) {
					value = defaultVal;
				}

			} catch (JsonMappingException jme) {
				Log.e(TAG, "failed to map object:\n" + node + "\n" + jme);
			} catch (JsonParseException jpe) {
				Log.e(TAG, "failed to parse object:\n" + node + "\n" + jpe);
			} catch (IOException ioe) {
				Log.e(TAG, "failed to read object:\n" + node + "\n" + ioe);
			}
		}
		return value;
	}

	public Response getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(Response httpResponse) {
		this.httpResponse = httpResponse;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public List<RestfulMessage> getRestfulMessages() { return restfulMessages; }

	public void setRestfulMessages(List<RestfulMessage> restfulMessages) {this.restfulMessages = restfulMessages; }

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public JsonNode getContent() {
		return content;
	}

	public void setContent(JsonNode content) {
		this.content = content;
	}

}
