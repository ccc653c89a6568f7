/*
 * Gson type token capturing ContentResponse as the target type for JSON deserialization.
 */
package com.ixvivo.memeinstants.utilities;

import com.google.gson.reflect.TypeToken;
import com.ixvivo.memeinstants.models.ContentResponse;

public final class ContentProcessorUtility$parseContentIndexListFromJson$type$1 extends TypeToken<ContentResponse> {}
