CREATE TABLE IF NOT EXISTS TRecentPhrases (_id INTEGER PRIMARY KEY AUTOINCREMENT, phrasebook INTEGER, category INTEGER, phrase INTEGER, UNIQUE (phrasebook, category, phrase));
CREATE TABLE IF NOT EXISTS TFavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, phrasebook INTEGER, phrase INTEGER, category INTEGER, use_count INTEGER, date TEXT, data TEXT, UNIQUE (phrasebook, phrase, category));
