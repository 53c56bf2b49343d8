/*
 * Lets Gson read a ContactUsCard that arrives as a bare JSON string, turning it into null instead
 * of failing. Every other JSON shape, and all writing, go through the adapter Gson would normally
 * use for the type.
 */
package com.pririvia.bestdriver.app.conf;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import unnamed.ContactCardsConfig.ContactUsCard;

/**
 * Handles only ContactUsCard. Returning null makes Gson try its other factories for every other
 * type.
 */
public class ContactUsButtonConfigObjAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        if (rawType != ContactUsCard.class) {
            return null;
        }
        // getDelegateAdapter with this factory returns the adapter Gson would pick if this factory
        // were skipped, so calling delegate never loops back into this factory.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        // The unchecked cast holds because rawType was just checked to be exactly ContactUsCard.
        return (TypeAdapter<T>) new ContactUsButtonConfigAdapter(delegate);
    }

    public static class ContactUsButtonConfigAdapter extends TypeAdapter<ContactUsCard> {
        public TypeAdapter<ContactUsCard> delegate;

        public ContactUsButtonConfigAdapter(TypeAdapter<ContactUsCard> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ContactUsCard read(JsonReader in) throws IOException {
            // A plain string in place of the object is skipped
            if (in.peek() == JsonToken.STRING) {
                in.skipValue();
                // skipValue has already consumed the string, so the reader sits on the next token
                // and the card comes out null.
                return null;
            } else {
                return delegate.read(in);
            }
        }

        @Override
        public void write(JsonWriter out, ContactUsCard value) throws IOException {
            // Serialization is left wholly to the delegate; only reading treats the string case
            // specially.
            delegate.write(out, value);
        }
    }
}
