/*
 * Wraps a KeyboardMapper as a ComboItem labeled with its language name.
 */
package unnamed;

import com.fenreto.rdplib.keyboard.KeyboardMapper;

public final class KeyboardMapperKey extends ComboItem {
    private KeyboardMapper mapper;

    /** @param mapper the {@link KeyboardMapper} used to initialize this item */
    public KeyboardMapperKey(KeyboardMapper mapper) {
        super(mapper.getLocaleId(), mapper.getLanguageName());
        this.mapper = mapper;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality and hash use only the locale id; any other argument type throws
        // ClassCastException.
        return mapper.getLocaleId() == ((KeyboardMapperKey) o).mapper.getLocaleId();
    }

    @Override
    public final int hashCode() {
        return mapper.getLocaleId();
    }
}
