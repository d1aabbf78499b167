package com.lormeren.gamestats;

/**
 * Datasource adapter for the RecyclerView.
 */
class SectionedData {
	
	/**
	 * Values returned as RecyclerView view types.
	 */
	static final int SECTION_TYPE = 0;
	static final int ROW_TYPE = 1;
	private SectionnedDatasource datasource;
		
	/**
	 * Cached by updateData and zero until numberOfRows is first called. Until then, every lookup
	 * falls through to its default.
	 */
	private int numSections;
	
	private int totalLength;
	
	public SectionedData(SectionnedDatasource datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * Walks the layout linearly, cost sections plus rows. Example: groups with 2 and 1 values give
	 * 0 header, 1 row, 2 row, 3 header, 4 row. Any index past the end counts as a row.
	 */
	public int viewTypeForPosition(int index) {
		// walk the sections and rows in order to find the viewtype responsable for the index
		int actualIndex = 0;
		for (int section = 0; section < this.numSections; section++) {
			if (actualIndex == index) {
				// it's a section index 
				return SECTION_TYPE;
			}
			actualIndex ++;
			int numberOfRow = this.datasource.numberOfRowInSection(section);
			for (int row = 0; row < numberOfRow; row++) {
				if (actualIndex == index) {
					// it's a row index
					return ROW_TYPE;
				}
				actualIndex ++;
			}
		}
		// by default, it is a row
		return ROW_TYPE;
	}
	
	/**
	 * Same walk as viewTypeForPosition. It returns a group for a header and a value for a row, or
	 * null past the end.
	 */
	public Object objectForPosition(int index) {
		int actualIndex = 0;
		for (int section = 0; section < this.numSections; section++) {
			if (actualIndex == index) {
				// it's the section object
				return this.datasource.objectForSection(section);
			}
			actualIndex ++;
			int numberOfRow = this.datasource.numberOfRowInSection(section);
			for (int row = 0; row < numberOfRow; row++) {
				if (actualIndex == index) {
					// it's the row object
					return this.datasource.objectForRowInSection(section, row);
				}
				actualIndex ++;
			}
			
		}
		// by default, it is nothing
		return null;
	}
	
	public int numberOfRows() {
		this.updateData();
		return this.totalLength;
	}
	
	public void updateData() {
		this.totalLength = 0;
		this.numSections = this.datasource.numberOfSections();
		for (int i = 0; i < this.numSections; i++) {
			// The +1 counts the section header. For 2 and 1 values the total is 3 + 2 = 5.
			totalLength += this.datasource.numberOfRowInSection(i) + 1;
		}
	}
	
	interface SectionnedDatasource {
		public int numberOfSections();
		public int numberOfRowInSection(int section);
		public Object objectForSection(int section);
		public Object objectForRowInSection(int section, int row);
	}
	
}
