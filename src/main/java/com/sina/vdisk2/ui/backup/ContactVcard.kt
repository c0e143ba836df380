/*
 * Holds one contact in mutable fields and converts it between the Android contacts provider and
 * vCard 3.0 text. readContact fills the fields from a raw contact's data rows, and writeVcard
 * emits them as one card. readVcard parses the next card from a stream, and importVcard turns the
 * fields into queued insert operations. Each read fills the same fields the writers use, so a
 * caller reads one card and then writes or imports it before reading the next. Phone, email and
 * address types stay as provider TYPE codes and are mapped to vCard TYPE parameters through the
 * companion maps, and escape, unescape and split handle backslash escaping of text values.
 */
package com.sina.vdisk2.ui.backup

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import java.io.BufferedReader
import java.io.Writer

/**
 * desc :一个联系人的 vCard (3.0)：从通讯录读出、写入备份文件，或从备份文件读出、导入通讯录。
 * One instance is reused card after card; each read starts from an empty card.
 */
class ContactVcard {

    /**
     * This is the display name, written as FN. When a parsed card has no FN, readVcard builds it
     * from givenName and familyName.
     */
    var name = ""
    var givenName = ""
    var familyName = ""
    var company = ""
    var jobTitle = ""
    var note = ""
    /** (type, value) pairs with the provider's TYPE codes. */
    val phones = ArrayList<Pair<Int, String>>()
    val emails = ArrayList<Pair<Int, String>>()
    val addresses = ArrayList<Pair<Int, String>>()

    /** Bytes of the backup file taken by the last card read; the import adds them up for its progress. */
    var importStatus = 0L

    /**
     * Also zeroes importStatus, so after readVcard it counts the bytes of that card alone.
     */
    private fun clear() {
        name = ""; givenName = ""; familyName = ""; company = ""; jobTitle = ""; note = ""
        phones.clear(); emails.clear(); addresses.clear()
        importStatus = 0L
    }

    /** Reads the raw contact under the cursor (a RawContacts row with its _ID) with all its data rows. */
    fun readContact(cursor: Cursor, resolver: ContentResolver) {
        clear()
        // Throws when the cursor has no _ID column.
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(RawContacts._ID))
        // The projection order fixes the indexes used below: 0 MIMETYPE, 1 DATA1, 2 DATA2, 3
        // DATA3, 4 DATA4. A null cursor leaves the card empty.
        val rows = resolver.query(Data.CONTENT_URI, arrayOf(Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4),
                Data.RAW_CONTACT_ID + " = ?", arrayOf(id.toString()), null) ?: return
        rows.use {
            while (it.moveToNext()) {
                // A row whose DATA1 is null is skipped, whatever its kind.
                val value = it.getString(1) ?: continue
                // DATA2 holds the TYPE code for phone, email and postal rows, which are the only
                // rows that use it; a null type becomes 0.
                val type = if (it.isNull(2)) 0 else it.getInt(2)
                when (it.getString(0)) {
                    // In a name row, DATA1 is the display name, DATA2 the given name and DATA3 the
                    // family name. A later name row overwrites an earlier one.
                    StructuredName.CONTENT_ITEM_TYPE -> {
                        name = value
                        givenName = it.getString(2) ?: ""
                        familyName = it.getString(3) ?: ""
                    }
                    Phone.CONTENT_ITEM_TYPE -> phones.add(type to value)
                    Email.CONTENT_ITEM_TYPE -> emails.add(type to value)
                    // For postal rows, DATA1 is the formatted address, kept as one string.
                    StructuredPostal.CONTENT_ITEM_TYPE -> addresses.add(type to value)
                    // For organization rows, DATA1 is the company and DATA4 the title.
                    Organization.CONTENT_ITEM_TYPE -> {
                        company = value
                        jobTitle = it.getString(4) ?: ""
                    }
                    Note.CONTENT_ITEM_TYPE -> note = value
                }
            }
        }
    }

    /**
     * Writes the properties in a fixed order and leaves out ORG, TITLE and NOTE when they are
     * empty. A type missing from the maps gets no TYPE parameter; for example, TYPE_MOBILE 123
     * becomes TEL;TYPE=CELL:123.
     */
    fun writeVcard(writer: Writer) {
        val lines = ArrayList<String>()
        lines.add("BEGIN:VCARD")
        lines.add("VERSION:3.0")
        // N has five components: family;given;additional;prefix;suffix.
        lines.add("N:" + escape(familyName) + ";" + escape(givenName) + ";;;")
        lines.add("FN:" + escape(name))
        phones.forEach { lines.add("TEL" + typeParam(PHONE_TYPES, it.first) + ":" + escape(it.second)) }
        emails.forEach { lines.add("EMAIL" + typeParam(EMAIL_TYPES, it.first) + ":" + escape(it.second)) }
        // The whole address goes in the street slot of ADR's seven components. For example, "1
        // Main St" gives ADR:;;1 Main St;;;;.
        addresses.forEach { lines.add("ADR" + typeParam(ADDRESS_TYPES, it.first) + ":;;" + escape(it.second) + ";;;;") }
        if (company.isNotEmpty()) lines.add("ORG:" + escape(company))
        if (jobTitle.isNotEmpty()) lines.add("TITLE:" + escape(jobTitle))
        if (note.isNotEmpty()) lines.add("NOTE:" + escape(note))
        lines.add("END:VCARD")
        // Every line ends in CRLF. The writer is neither flushed nor closed here.
        lines.forEach { writer.write(it + "\r\n") }
    }

    /**
     * Reads the next card. Returns -1 when the file holds no further card, 0 when this card is
     * the last one and 1 when more follow.
     */
    fun readVcard(reader: BufferedReader): Long {
        clear()
        val props = ArrayList<String>()
        var inCard = false
        while (true) {
            // The stream ending before END:VCARD returns -1. The gathered lines are then not
            // parsed, so the fields stay cleared.
            val line = reader.readLine() ?: return -1
            // Adds the UTF-8 size of the line plus 2 for the CRLF that readLine strips. For
            // example, TEL:123 adds 9.
            importStatus += line.toByteArray().size + 2
            if (!inCard) {
                // Lines before BEGIN:VCARD are skipped. The match ignores case and surrounding
                // spaces.
                inCard = line.trim().equals("BEGIN:VCARD", true)
            } else if (line.trim().equals("END:VCARD", true)) {
                break
            } else if ((line.startsWith(" ") || line.startsWith("\t")) && props.isNotEmpty()) {
                // a folded line continues the property before it
                props[props.size - 1] = props[props.size - 1] + line.substring(1)
            } else {
                // Lines are gathered first and parsed after END:VCARD, so folded continuation
                // lines are joined before parsing.
                props.add(line)
            }
        }
        props.forEach { parseProperty(it) }
        // For example, given Ming and family Li yield Ming Li; both empty leave the name empty.
        if (name.isEmpty()) name = listOf(givenName, familyName).filter { it.isNotEmpty() }.joinToString(" ")
        // Peeks one character and resets, so the next call starts where this card ended. Any
        // remaining character, even a blank line, counts as more.
        reader.mark(8)
        val more = reader.read() != -1
        reader.reset()
        return if (more) 1 else 0
    }

    private fun parseProperty(line: String) {
        // Splits at the first colon, and a line with no colon is ignored.
        val colon = line.indexOf(':')
        if (colon < 0) return
        val head = line.substring(0, colon).split(';')
        val value = line.substring(colon + 1)
        // Turns each parameter into its values after '=', or the whole text when it has no '='.
        // For example, TEL;TYPE=cell,voice gives CELL and VOICE, and a bare HOME stays HOME.
        val params = head.drop(1).flatMap { it.substringAfter('=').split(',') }.map { it.uppercase() }
        // Drops a group prefix, so item1.TEL is read as TEL.
        when (head[0].substringAfterLast('.').uppercase()) {
            "FN" -> name = unescape(value)
            "N" -> {
                // N's first component is the family name and its second the given name.
                val parts = split(value)
                familyName = parts.getOrElse(0) { "" }
                givenName = parts.getOrElse(1) { "" }
            }
            "TEL" -> phones.add(typeOf(PHONE_TYPES, params, Phone.TYPE_OTHER) to unescape(value))
            "EMAIL" -> emails.add(typeOf(EMAIL_TYPES, params, Email.TYPE_OTHER) to unescape(value))
            "ADR" -> addresses.add(typeOf(ADDRESS_TYPES, params, StructuredPostal.TYPE_OTHER) to
                    split(value).filter { it.isNotEmpty() }.joinToString(" "))
            "ORG" -> company = split(value).filter { it.isNotEmpty() }.joinToString(" ")
            "TITLE" -> jobTitle = unescape(value)
            "NOTE" -> note = unescape(value)
        }
    }

    /**
     * Adds the operations that insert this card as a new raw contact (with the given aggregation
     * mode) to ops. Unless restoreExisting is set, a card whose name is already in the contacts
     * is skipped.
     */
    fun importVcard(context: Context, aggregationMode: Int, restoreExisting: Boolean, ops: ArrayList<ContentProviderOperation>) {
        // The duplicate check matches the exact display name across every raw contact. A null
        // cursor counts as not found, and an empty name always imports.
        if (!restoreExisting && name.isNotEmpty()) {
            val found = context.contentResolver.query(Data.CONTENT_URI, arrayOf(Data.RAW_CONTACT_ID),
                    Data.MIMETYPE + " = ? AND " + Data.DATA1 + " = ?", arrayOf(StructuredName.CONTENT_ITEM_TYPE, name), null)
            val exists = found?.use { it.count > 0 } ?: false
            if (exists) return
        }
        // back is the index of the raw contact insert within ops. Each data insert refers back to
        // it, so ops must be applied as one batch in this order.
        val back = ops.size
        // The raw contact has no account type or name.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.AGGREGATION_MODE, aggregationMode)
                .build())
        fun data(mimeType: String, vararg values: Pair<String, Any>) {
            val op = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, back)
                    .withValue(Data.MIMETYPE, mimeType)
            values.forEach { op.withValue(it.first, it.second) }
            ops.add(op.build())
        }
        // The name row is added even when every name part is empty.
        data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to name,
                StructuredName.GIVEN_NAME to givenName, StructuredName.FAMILY_NAME to familyName)
        phones.forEach { data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to it.second, Phone.TYPE to it.first) }
        emails.forEach { data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to it.second, Email.TYPE to it.first) }
        addresses.forEach { data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS to it.second, StructuredPostal.TYPE to it.first) }
        if (company.isNotEmpty() || jobTitle.isNotEmpty()) {
            data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY to company, Organization.TITLE to jobTitle)
        }
        if (note.isNotEmpty()) data(Note.CONTENT_ITEM_TYPE, Note.NOTE to note)
    }

    override fun toString(): String =
            "ContactVcard(name=$name, phones=$phones, emails=$emails, addresses=$addresses, company=$company, title=$jobTitle, note=$note)"

    companion object {
        /**
         * Only these five phone types round-trip. Any other type is written without TYPE and read
         * back as TYPE_OTHER.
         */
        private val PHONE_TYPES = mapOf(Phone.TYPE_HOME to "HOME", Phone.TYPE_MOBILE to "CELL",
                Phone.TYPE_WORK to "WORK", Phone.TYPE_FAX_WORK to "FAX", Phone.TYPE_PAGER to "PAGER")
        private val EMAIL_TYPES = mapOf(Email.TYPE_HOME to "HOME", Email.TYPE_WORK to "WORK")
        private val ADDRESS_TYPES = mapOf(StructuredPostal.TYPE_HOME to "HOME", StructuredPostal.TYPE_WORK to "WORK")

        /**
         * For example, Email.TYPE_WORK gives ;TYPE=WORK, and an unmapped type gives an empty
         * string.
         */
        private fun typeParam(types: Map<Int, String>, type: Int): String =
                types[type]?.let { ";TYPE=$it" } ?: ""

        /**
         * Returns the first map entry, in insertion order, whose label appears in params. For a
         * phone with WORK and FAX, WORK is checked before FAX, so TYPE_WORK wins.
         */
        private fun typeOf(types: Map<Int, String>, params: List<String>, other: Int): Int =
                types.entries.firstOrNull { it.value in params }?.key ?: other

        /**
         * Backslashes are doubled first so the ones added after are not doubled again. For
         * example, a;b becomes a\;b.
         */
        private fun escape(text: String): String =
                text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n")

        /**
         * Turns \n or \N into a newline and keeps any other escaped character as it is. A trailing
         * lone backslash stays as written.
         */
        private fun unescape(text: String): String {
            val out = StringBuilder()
            var i = 0
            while (i < text.length) {
                val c = text[i]
                if (c == '\\' && i + 1 < text.length) {
                    i++
                    out.append(if (text[i] == 'n' || text[i] == 'N') '\n' else text[i])
                } else {
                    out.append(c)
                }
                i++
            }
            return out.toString()
        }

        /** Splits a structured value at unescaped ';' and unescapes each part. */
        private fun split(text: String): List<String> {
            val parts = ArrayList<String>()
            var start = 0
            var i = 0
            while (i < text.length) {
                // Skips the character after a backslash, so an escaped ';' does not split. For
                // example, Li\;Wang;Ming gives Li;Wang and Ming.
                if (text[i] == '\\') {
                    i++
                } else if (text[i] == ';') {
                    parts.add(unescape(text.substring(start, i)))
                    start = i + 1
                }
                i++
            }
            // The last part is always added, so empty text gives one empty part.
            parts.add(unescape(text.substring(start)))
            return parts
        }
    }
}
