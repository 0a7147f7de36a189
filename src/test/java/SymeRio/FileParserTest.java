/*
 * Checks the CSV and pipe-separated parsers on small files written into a JUnit temporary folder.
 * The tests cover quoted fields that hold a separator, skipped blank lines, an unmatched quote,
 * and a missing file. On an unmatched quote the CSV parser keeps the part of the row before it,
 * while the PSV parser throws.
 */
package SymeRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParserTest {
    /**
     * JUnit creates a fresh folder for each test method and deletes it afterwards.
     */
    @TempDir
    Path folder;

    /**
     * Returns the written file so that a test can pass it straight to a parser.
     */
    File write(String name, String text) throws IOException {
        return Files.writeString(folder.resolve(name), text).toFile();
    }

    @Test
    void csvSplitsQuotedFieldsAndSkipsBlankLines() throws IOException {
        // The line of spaces is skipped like the empty one. The trailing space in "Smith " stays,
        // and the final comma gives an empty third field.
        File file = write("customers.csv", "a,\"b,c\",d\n\n  \nC1,Smith ,\n");
        assertEquals(List.of(List.of("a", "b,c", "d"), List.of("C1", "Smith ", "")), new CSVFileParser().parse(file));
    }

    @Test
    void csvKeepsTheRowOfAnUnmatchedQuote() throws IOException {
        File file = write("customers.csv", "C1,\"Smith, open\nC2,Doe\n");
        // Only C1 survives from the broken row, and parsing goes on with the next line.
        assertEquals(List.of(List.of("C1"), List.of("C2", "Doe")), new CSVFileParser().parse(file));
    }

    @Test
    void psvSplitsQuotedFieldsAndSkipsBlankLines() throws IOException {
        // Quotes are removed, and the pipe inside them does not split the field.
        File file = write("items.psv", "A1|\"Tea | herbal\"|4000\n\nB2|\"last\"\n");
        assertEquals(List.of(List.of("A1", "Tea | herbal", "4000"), List.of("B2", "last")), new PSVFileParser().parse(file));
    }

    @Test
    void psvFailsOnAnUnmatchedQuote() throws IOException {
        File file = write("items.psv", "A1|ok\nB2|\"open\n");
        IOException failure = assertThrows(IOException.class, () -> new PSVFileParser().parse(file));
        // The message names the row's first field as the item code.
        assertTrue(failure.getMessage().contains("item code B2"));
    }

    @Test
    void missingFilesGiveNoRows() throws IOException {
        // A missing file gives an empty list rather than an exception.
        assertEquals(List.of(), new CSVFileParser().parse(folder.resolve("none.csv").toFile()));
        assertEquals(List.of(), new PSVFileParser().parse(folder.resolve("none.psv").toFile()));
    }
}
