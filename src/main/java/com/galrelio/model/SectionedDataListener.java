/*
 * Flattens a sectioned data source into one list of positions, in which each section contributes a
 * header position followed by its rows. numberOfRows calls updateData, which caches the section
 * count and the total length. The two lookup methods then walk the sections from position 0 using
 * that cached count, but they ask the source for row counts again. Until updateData has run the
 * cached count is 0, so every position reads as a row with a null object.
 */
package com.galrelio.model;

class SectionedDataListener {

    static final int SECTION_TYPE = 0;
    static final int ROW_TYPE = 1;
    private SectionedDataSource datasource;
    private int numSections;
    private int totalLength;

    public SectionedDataListener(SectionedDataSource dataSource) {
        this.datasource = dataSource;
    }

    public int viewTypeForPosition(int rowPosition) {
        int currentIndex = 0;
        for (int sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
            if(currentIndex == rowPosition) return SectionedDataListener.SECTION_TYPE;
            currentIndex++;
            int rowsInSection = datasource.numberOfRowInSection(sectionIndex);
            for (int rowIndex = 0; rowIndex < rowsInSection; rowIndex++) {
                if(currentIndex == rowPosition) return SectionedDataListener.ROW_TYPE;
                currentIndex++;
            }
        }
        return SectionedDataListener.ROW_TYPE;
    }

    public Object objectForPosition(int rowPosition) {
        int currentIndex = 0;
        for (int sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
            if(currentIndex == rowPosition) return datasource.objectForSection(sectionIndex);
            currentIndex++;
            int rowsInSection = datasource.numberOfRowInSection(sectionIndex);
            for (int rowIndex = 0; rowIndex < rowsInSection; rowIndex++) {
                if(currentIndex == rowPosition) return datasource.objectForRowInSection(sectionIndex, rowIndex);
                currentIndex++;
            }
        }
        return null;
    }

    public int numberOfRows() {
        updateData();
        return totalLength;
    }

    public void updateData() {
        totalLength = 0;
        numSections = datasource.numberOfSections();
        for (int section = 0; section < numSections; section++){
            // The extra 1 is the section's header position: sections with 2 rows and 1 row give 3
            // + 2 = 5 positions, with headers at 0 and 3 and rows at 1, 2 and 4.
            totalLength += datasource.numberOfRowInSection(section) + 1;
        }
    }

    interface SectionedDataSource {
        int numberOfSections();
        int numberOfRowInSection(int section);
        Object objectForRowInSection(int section, int row);
        Object objectForSection(int section);
    }
}
