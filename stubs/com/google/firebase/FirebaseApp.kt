// Stand-in for Firebase's app, known by its name.
package com.google.firebase

class FirebaseApp(@JvmField val name: String)
