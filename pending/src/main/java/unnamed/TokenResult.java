/*
 * Immutable token result with a token, an expiration timestamp and a response code, plus a mutable
 * Builder that produces it. The builder stores each setter's value, and build checks that the
 * expiration timestamp was set before calling the constructor. Equality and hashing are defined
 * over all three properties. Equality accepts any TokenResultBase, so instances compare by value
 * with other implementations of the base type.
 */
package unnamed;

public final class TokenResult extends TokenResultBase {
    public final String token;
    public final long tokenExpirationTimestamp;
    public final TokenResultBase.ResponseCode responseCode;

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public long getTokenExpirationTimestamp() {
        return this.tokenExpirationTimestamp;
    }

    @Override
    public TokenResultBase.ResponseCode getResponseCode() {
        return this.responseCode;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + this.token + ", tokenExpirationTimestamp=" + this.tokenExpirationTimestamp + ", responseCode=" + this.responseCode + "}";
    }

    /**
     * Compares field by field through the other object's getters, so null tokens or codes are
     * equal only to null. The primitive timestamp is compared directly.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TokenResultBase)) {
            return false;
        } else {
            TokenResultBase that = (TokenResultBase)o;
            if (this.token == null) {
                if (that.getToken() != null) {
                    return false;
                }
            } else if (!this.token.equals(that.getToken())) {
                return false;
            }

            if (this.tokenExpirationTimestamp != that.getTokenExpirationTimestamp()) {
                return false;
            } else {
                if (this.responseCode == null) {
                    if (that.getResponseCode() != null) {
                        return false;
                    }
                } else if (!this.responseCode.equals(that.getResponseCode())) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Each step multiplies by 1000003 and then XORs in one property, so field order changes the
     * hash. The long timestamp is folded by XORing its high and low halves: for 2^32 + 5 the
     * halves are 1 and 5, giving 4.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.token == null ? 0 : this.token.hashCode();
        h *= 1000003;
        h ^= (int)(this.tokenExpirationTimestamp >>> 32 ^ this.tokenExpirationTimestamp);
        h *= 1000003;
        h ^= this.responseCode == null ? 0 : this.responseCode.hashCode();
        return h;
    }

    public TokenResult(String token, long tokenExpirationTimestamp, TokenResultBase.ResponseCode responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    /**
     * The timestamp is a boxed Long so that build can tell an unset value (null) from an explicit
     * zero.
     */
    public static final class Builder extends TokenResultBase.BaseBuilder {
        public String token;
        public Long tokenExpirationTimestamp;
        public TokenResultBase.ResponseCode responseCode;

        @Override
        public TokenResultBase.BaseBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        public TokenResultBase.BaseBuilder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            return this;
        }

        @Override
        public TokenResultBase.BaseBuilder setResponseCode(TokenResultBase.ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        /**
         * Only the timestamp is required; token and responseCode may stay null. The check comes
         * before the unboxing in the constructor call, so an unset timestamp throws
         * IllegalStateException rather than NullPointerException.
         */
        @Override
        public TokenResultBase build() {
            String missing = "";
            if (this.tokenExpirationTimestamp == null) {
                missing = missing + " tokenExpirationTimestamp";
            }

            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            } else {
                return new TokenResult(this.token, this.tokenExpirationTimestamp, this.responseCode);
            }
        }
    }
}
