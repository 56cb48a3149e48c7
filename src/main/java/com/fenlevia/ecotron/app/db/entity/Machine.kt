package com.fenlevia.ecotron.app.db.entity

import java.io.Serializable

/** A user's machine; active is 1 while the machine is online. */
data class Machine(val name: String, val active: Int) : Serializable
