/*
 * Gson type token that keeps the List<? extends ContentIndex> element type available at runtime
 * despite generic erasure.
 */
package com.ixvivo.memeinstants.utilities;

import com.google.gson.reflect.TypeToken;
import com.ixvivo.memeinstants.models.ContentIndex;

import java.util.List;

public final class ContentProcessorUtility$parseContentIndexFromJson$typeToken$1 extends TypeToken<List<? extends ContentIndex>> {}
